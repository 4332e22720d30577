/*
 * Finds the notch size through the platform DisplayCutout API, reading the decor view's root
 * window insets on API 28 and above. The notch size is the largest of the top, left and right safe
 * insets. Left and right insets come from a cutout rectangle on the top edge. apply runs the work
 * at once when the cached values still fit the current orientation; otherwise it posts the work to
 * the decor view, so it runs once the view has been attached and its root insets exist.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.util.List;

public class DisplayCutoutNotch extends NotchProvider {
    @Override
    protected boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= 28;
    }

    private View findDecorView(Window window) {
        return window != null ? window.getDecorView() : null;
    }

    @Override
    protected int measureNotch(Context context, Window window) {
        int notchHeight = 0;
        try {
            View parent = findDecorView(window);
            if (parent != null && Build.VERSION.SDK_INT >= 28) {
                WindowInsets windowInsets = parent.getRootWindowInsets();
                DisplayCutout displayCutout = null;
                if (windowInsets != null) {
                    displayCutout = windowInsets.getDisplayCutout();
                }
                if (displayCutout == null) {
                    return notchHeight;
                }
                List<Rect> cutoutRectList = displayCutout.getBoundingRects();
                Rect decorRect = null;
                for (Rect rect : cutoutRectList) {
                    // The rect is picked when it touches the top edge and |left + right − width|
                    // exceeds its bottom. For example, with width 1080, a rect from 440 to 640
                    // with bottom 80 gives 0, so it is skipped; a rect from 0 to 200 gives 880 >
                    // 80, so it is chosen. The first match ends the loop.
                    if (rect.top == 0 && (Math.abs(rect.left - parent.getWidth() + rect.right) > rect.bottom)) {
                        decorRect = rect;
                        break;
                    }

                }
                if (decorRect != null) {
                    // Each side gets the top safe inset when the gap between the rect and the
                    // opposite screen edge is larger than that inset. With width 1080, rect 0..200
                    // and safe top 80: 1080−200 = 880 > 80 gives leftInset 80, and 1080−0 > 80
                    // gives rightInset 80.
                    leftInset = parent.getWidth() - decorRect.right > displayCutout.getSafeInsetTop() ? displayCutout.getSafeInsetTop() : 0;
                    rightInset = parent.getWidth() - decorRect.left > displayCutout.getSafeInsetTop() ? displayCutout.getSafeInsetTop() : 0;
                }
                // The bottom safe inset is never considered; if top, left and right are all 0, the
                // size stays 0.
                int maxDecor = displayCutout.getSafeInsetTop();

                if (maxDecor < displayCutout.getSafeInsetLeft()) {
                    maxDecor = displayCutout.getSafeInsetLeft();
                }
                if (maxDecor < displayCutout.getSafeInsetRight()) {
                    maxDecor = displayCutout.getSafeInsetRight();
                }

                notchHeight = maxDecor > 0 ? maxDecor : notchHeight;
            }
        } catch (Throwable ignored) {
        }
        // A throwable from any inset call is swallowed and 0 is returned. Insets left at −1 are
        // turned into 0 later by resolveNotchSize.
        return notchHeight;
    }

    @Override
    public void apply(Context context, Window window, NotchTarget[] views) {
        if (isCacheValid(context)) {
            new ApplyTask(context, window, views).run();
        } else {
            final View decorView = findDecorView(window);
            if (decorView != null) {
                decorView.post(new ApplyTask(context, window, views));
            }
        }
    }

    /**
     * Holds the arguments so applyToViews can run later on the view's message queue with the same
     * inputs.
     */
    private class ApplyTask implements Runnable {
        private NotchTarget[] views;
        private Context context;
        private Window window;

        ApplyTask(Context context, Window window, NotchTarget[] views) {
            this.context = context;
            this.window = window;
            this.views = views;
        }

        @Override
        public void run() {
            applyToViews(context, window, views);
        }
    }
}
