// Stand-in for the InfiniteIndicator banner library: one banner page (data = its title, res = its picture).
package cn.lightsky.infiniteindicator.page;

public class Page {
    public final String data;
    public final String res;
    public final OnPageClickListener onPageClickListener;

    public Page(String data, String res, OnPageClickListener onPageClickListener) {
        this.data = data;
        this.res = res;
        this.onPageClickListener = onPageClickListener;
    }
}
