/*
 * Reports support from a vendor system feature flag in the package manager. It uses the status-bar
 * height as the notch size and leaves the side insets to default to 0.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.oversea.widget.WindowUtils;

public class OppoNotch extends NotchProvider {
    @Override
    protected boolean isSupported(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    protected int measureNotch(Context context, Window window) {
        return WindowUtils.getStatusBarHeight(context, 0);
    }

    @Override
    public void apply(Context context, Window window, NotchTarget[] views) {
        applyToViews(context, window, views);
    }
}
