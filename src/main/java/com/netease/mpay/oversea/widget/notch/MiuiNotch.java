/*
 * Detects a notch from a vendor system property, and only below API 28. The size comes from the
 * framework dimension resource "notch_height", falling back to the status-bar height. No left or
 * right insets are set, so resolveNotchSize resets both to 0.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.view.Window;

import com.netease.mpay.oversea.widget.WindowUtils;

public class MiuiNotch extends NotchProvider {

    @Override
    protected boolean isSupported(Context context) {
        boolean result = false;
        try {
            // On API 28 and above this provider always reports unsupported, even when the property
            // is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                result = SystemProperties.getInt("ro.miui.notch", 0) == 1;
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    @Override
    protected int measureNotch(Context context, Window window) {
        int result = 0;
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist, so the lookup is skipped
            // and result stays 0.
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Throwable ignored) {
        }
        return result > 0 ? result : WindowUtils.getStatusBarHeight(context, 0);
    }

    @Override
    public void apply(Context context, Window window, NotchTarget[] views) {
        applyToViews(context, window, views);
    }
}
