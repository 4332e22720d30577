package com.netease.unisdk.gmbridge5.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public static boolean checkPermissions(Activity activity, String permission) {
        return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
