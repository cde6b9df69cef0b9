// Stand-in for the com.cjj pull-to-refresh library: a layout around one scrolling child. A pull down while
// the child is at its top refreshes; a pull up while it is at its end loads more.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private final float threshold = 48 * getResources().getDisplayMetrics().density;
    private MaterialRefreshListener listener;
    private boolean refreshing, loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        if (refreshing || listener == null) return;
        refreshing = true;
        listener.onRefresh(this);
    }

    public void autoRefreshLoadMore() {
        if (loadingMore || listener == null) return;
        loadingMore = true;
        listener.onRefreshLoadMore(this);
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    // Watches every touch (the list may forbid interception once it scrolls); never takes the gesture.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            View child = getChildAt(0);
            float dy = ev.getY() - downY;
            if (dy > threshold && !child.canScrollVertically(-1)) autoRefresh();
            else if (dy < -threshold && !child.canScrollVertically(1)) autoRefreshLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }
}
