/*
 * Adapts the shared SDK application lifecycle to the netease_global channel: when the base context
 * is attached it installs MultiDex on old systems, and in onCreate it runs
 * MpayOverseaApplication's onCreate followed by initLineGame.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.netease.mpay.oversea.MpayOverseaApplication;
import com.netease.ntunisdk.base.SdkApplication;

/**
 * NeteaseGlobal SDK初始化相关内容
 */
public class ApplicationNeteaseGlobal extends SdkApplication {

    private static final String TAG = "UniSDK netease_global";

    /**
     * Application初始化
     */
    public ApplicationNeteaseGlobal (Context ctx) {
        super(ctx);
    }

    /**
     * 低版本系统上安装MultiDex
     */
    @Override
    public void handleOnApplicationAttachBaseContext(Context ctx, Application app) {
        Log.d(TAG, "handleOnApplicationAttachBaseContext...");
        // Android 5.0 (API 21) and later load multiple dex files natively, so MultiDex is
        // installed only below that level.
        if (Build.VERSION.SDK_INT < 21) {
            MultiDex.install(ctx);
        }
    }

    /**
     * 初始化SDK额外信息
     */
    @Override
    public void handleOnApplicationOnCreate(Context ctx, Application app) {
        Log.d(TAG, "handleOnApplicationOnCreate...");
        // Any Throwable from the overseas setup is printed and swallowed, so application start
        // continues even if that setup fails.
        try {
            MpayOverseaApplication.onCreate(ctx);
            // overseas sdk相关初始化
            MpayOverseaApplication.initLineGame(app);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getChannel() {
        return "netease_global";
    }

}
