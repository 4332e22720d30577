package com.netease.mpay.oversea.channel;

import android.content.Context;
import android.os.Build;

public class AppInfo {
    private final Context context;
    private final String appId;

    AppInfo(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** The game id the records of this game are kept under. */
    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public boolean isAndroid10Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
