package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class CutoutUtil {

    /**
     * 屏幕是否有刘海/挖孔（Android 9 起由系统给出 DisplayCutout）
     */
    public static boolean hasCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
