// Stand-in for the InfiniteIndicator banner library: told when a banner page is tapped.
package cn.lightsky.infiniteindicator.page;

public interface OnPageClickListener {
    void onPageClick(int position, Page page);
}
