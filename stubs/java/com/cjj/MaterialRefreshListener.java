// Stand-in for the com.cjj pull-to-refresh library: told when the user asks to refresh or to load more.
package com.cjj;

public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout layout);

    void onRefreshLoadMore(MaterialRefreshLayout layout);
}
