package com.selmelio.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView inside a row of another list (search_item_lv). The outer list measures its rows with no height
 * limit, where a plain ListView is as tall as its first row only; this one is as tall as all its rows. It takes
 * no touches, so a tap on its rows reaches the outer row (a tap on a shop's products opens the shop).
 */
public class RowListView extends ListView {
    public RowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
