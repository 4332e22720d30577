/*
 * Wraps one drawable in a single-layer LayerDrawable and darkens it while pressed. It applies a
 * translucent black SRC_ATOP color filter, which tints only pixels the drawable already covers.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressedColorDrawable extends LayerDrawable {

    /**
     * The color is black at alpha 0x44, about 27% opacity.
     */
    protected ColorFilter pressedFilter = new PorterDuffColorFilter(
            0x44000000, PorterDuff.Mode.SRC_ATOP);

    public PressedColorDrawable(Drawable d) {
        super(new Drawable[] { d });
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                enabled = true;
            }
        }
        // Mutated first so other drawables sharing the wrapped drawable's state are not tinted
        // too.
        mutate();
        setColorFilter(enabled ? pressedFilter : null);
        invalidateSelf();
        return super.onStateChange(states);
    }
}
