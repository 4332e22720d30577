/*
 * Covers devices whose framework string resource for the built-in display cutout is non-empty. It
 * reaches WindowInsets.getDisplayCutout and the DisplayCutout getters through reflection, so it
 * can run from API 23, and only the top safe inset is used as the notch size. Left and right
 * insets come from a top-edge cutout rect, using the same test as DisplayCutoutNotch.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectCutoutNotch extends NotchProvider {
    @Override
    protected boolean isSupported(Context context) {
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout",
                    "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            // getIdentifier gives 0 for a missing resource, so spec stays null and the result is
            // false.
            if (spec != null && !TextUtils.isEmpty(spec)) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    private View findDecorView(Window window) {
        return window != null ? window.getDecorView() : null;
    }

    @Override
    protected int measureNotch(Context context, Window window) {
        int notchHeight = 0;
        try {
            View parent = findDecorView(window);
            if (parent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Rect safeRect = null;
                WindowInsets windowInsets = parent.getRootWindowInsets();
                Class WindowInsetsClass = WindowInsets.class;
                //反射获取到DisplayCutout对象
                Method method = WindowInsetsClass.getDeclaredMethod("getDisplayCutout");
                // When the root insets or the returned cutout are null, a later call throws. The
                // catch below then zeroes the insets and 0 is returned.
                Object displayCutout = method.invoke(windowInsets);
                safeRect = new Rect();
                List<Rect> cutoutRectList = new ArrayList<>();
                Class DisplayCutoutClass = displayCutout.getClass();
                int top = (Integer) DisplayCutoutClass.getDeclaredMethod("getSafeInsetTop").invoke(displayCutout);
                int bottom = (Integer) DisplayCutoutClass.getDeclaredMethod("getSafeInsetBottom").invoke(displayCutout);
                int left = (Integer) DisplayCutoutClass.getDeclaredMethod("getSafeInsetLeft").invoke(displayCutout);
                int right = (Integer) DisplayCutoutClass.getDeclaredMethod("getSafeInsetRight").invoke(displayCutout);
                safeRect.set(left, top, right, bottom);
                cutoutRectList.addAll((List<Rect>) DisplayCutoutClass.getDeclaredMethod("getBoundingRects").invoke(displayCutout));

                Rect decorRect = null;
                for (Rect rect : cutoutRectList) {
                    // Same test as in DisplayCutoutNotch: a rect on the top edge whose doubled
                    // horizontal offset from the screen centre exceeds its height.
                    if (rect.top == 0 && (Math.abs(rect.left - parent.getWidth() + rect.right) > rect.bottom)) {
                        decorRect = rect;
                        break;
                    }

                }
                if (decorRect != null) {
                    // Compares each gap with the top safe inset only; the left and right safe
                    // insets read above do not affect these values.
                    leftInset = parent.getWidth() - decorRect.right > top ? top : 0;
                    rightInset = parent.getWidth() - decorRect.left > top ? top : 0;
                }
                // The notch size is only the top safe inset, or 0 when it is not positive.
                notchHeight = top > 0 ? top : notchHeight;
            }
        } catch (Exception e) {
            // Only Exception is caught here, so an Error from reflection is not caught by this
            // method.
            leftInset = 0;
            rightInset = 0;
        }
        return notchHeight;
    }

    @Override
    public void apply(Context context, Window window, NotchTarget[] views) {
        applyToViews(context, window, views);
    }
}
