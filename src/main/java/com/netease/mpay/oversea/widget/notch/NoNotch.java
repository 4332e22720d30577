/*
 * The fallback provider: it always reports supported and measures 0, and its apply does nothing,
 * so no view offsets are ever changed.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.view.Window;

public class NoNotch extends NotchProvider {
    @Override
    protected boolean isSupported(Context context) {
        return true;
    }

    @Override
    protected int measureNotch(Context context, Window window) {
        return 0;
    }

    @Override
    public void apply(Context context, Window window, NotchTarget[] views) {

    }
}
