/*
 * Gives grid items horizontal offsets that make equal gaps between columns, and a bottom offset of
 * edgeSpacing for each row except the last.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int edgeSpacing;
    private int halfSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.spanCount = spanCount;
        if (spanCount > 1) {
            // This is the total horizontal offset each item gets, e.g. spanCount 3 and spacing 12
            // give 8.
            halfSpacing = spacing * (spanCount - 1) / spanCount;
        } else {
            halfSpacing = 0;
        }
    }

    /**
     * The last row holds total % span items, or a full span when the remainder is 0. For example,
     * total 7 and span 3 mark only position 6, while total 6 marks positions 3 to 5.
     */
    private boolean isLastRow(int total, int span, int childPosition) {
        int line = total % span;
        line = line > 0 ? line : span;
        return childPosition >= total - line ? true : false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); //item position
        int total = parent.getAdapter().getItemCount();

        // An empty adapter or a non-positive span count leaves the rect as it was passed in.
        if (total <= 0 || spanCount <=0){
            return;
        }

        int column = position % spanCount; //item column
        // With spacing 12 and 3 columns, the offsets for columns 0, 1 and 2 are left 0/4/8 and
        // right 8/4/0. Each gap between neighbours is therefore 8+4=12, and the outer edges get 0.
        int left = column * (spacing - halfSpacing);
        outRect.set(left, 0, halfSpacing - left , isLastRow(total, spanCount, position) ? 0 : edgeSpacing);
        System.out.println("rect:" + outRect.toShortString());
    }
}
