/*
 * Looks up an Android resource id by name and type in the app's package.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

public class ResUtils {

    public static int getResId(Context ctx, String id, String typeName) {
        return ctx.getResources().getIdentifier(id, typeName, ctx.getPackageName());
    }
}
