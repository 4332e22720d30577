/*
 * Draws a skinned divider drawable under every visible RecyclerView child, spanning the list width
 * minus horizontal padding.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.mpay.oversea.skin.SkinManager;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerDecoration(Context ctx, int divider) {
        // The resource id is first mapped to the current skin before the drawable is loaded.
        this.divider = ContextCompat.getDrawable(ctx, SkinManager.getInstance().toSkinId(divider));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A missing drawable draws nothing.
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);

            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) view.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as the drawable.
            // No item offset is reserved for it, so it is drawn over whatever lies below.
            int top = view.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
