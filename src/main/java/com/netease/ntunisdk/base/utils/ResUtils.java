package com.netease.ntunisdk.base.utils;

import android.content.Context;

public class ResUtils {

    public static int getResId(Context ctx, String id, String typeName) {
        int iid = ctx.getResources().getIdentifier(id, typeName, ctx.getPackageName());
        return iid;
    }
}
