/*
 * Finds the notch size through a vendor utility class loaded by name through reflection. It is
 * supported only when that class reports a notch. The height is the second element of the size
 * array the class returns, and the status-bar height is used when that call fails or gives 0.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.oversea.widget.WindowUtils;

import java.lang.reflect.Method;

public class HuaweiNotch extends NotchProvider {
    @Override
    protected boolean isSupported(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The receiver argument is the Class object, which works for a static method. Any
            // missing class, missing method or cast failure ends in false.
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    protected int measureNotch(Context context, Window window) {
        int size = 0;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
            // An array shorter than two elements throws; the catch leaves size at 0, so the
            // fallback below is used.
            size = ret[1];
        } catch (Throwable ignored) {
        }
        return size > 0 ? size : WindowUtils.getStatusBarHeight(context, 0);
    }

    @Override
    public void apply(Context context, Window window, NotchTarget[] views) {
        applyToViews(context, window, views);
    }
}
