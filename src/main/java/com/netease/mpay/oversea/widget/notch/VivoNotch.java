/*
 * Detects a notch by calling, through reflection, every public method named isFeatureSupport (case
 * ignored) on a vendor feature class with the flag 0x00000020. The first call that returns true
 * makes the provider supported. The notch size is the status-bar height, and no side insets are
 * set.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.oversea.widget.WindowUtils;

import java.lang.reflect.Method;

public class VivoNotch extends NotchProvider {
    @Override
    protected boolean isSupported(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = null;
            Method[] methods = FtFeature.getMethods();
            if (methods != null) {
                for (Method item : methods) {
                    if (item != null
                            && item.getName().equalsIgnoreCase("isFeatureSupport")) {
                        get = item;
                        // The Class object is passed as the receiver, as for a static call. A
                        // method with another signature throws, and the catch ends the whole check
                        // with false.
                        if ((boolean) get.invoke(FtFeature, 0x00000020)) {
                            return true;
                        }
                    }
                }
            }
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
