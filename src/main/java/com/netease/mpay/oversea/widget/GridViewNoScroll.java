/*
 * A GridView that measures itself at the full height of all its rows, so it can sit inside a
 * scrolling parent without scrolling on its own.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNoScroll extends GridView{

    public GridViewNoScroll(Context context) {
        super(context);
    }
    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GridViewNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take the full height of its content so it never scrolls itself
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the width passes through unchanged. MAX_VALUE >> 2 is
        // the largest size the 30-bit size field of a MeasureSpec can hold.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
