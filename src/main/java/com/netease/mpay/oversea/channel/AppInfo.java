package com.netease.mpay.oversea.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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

    public String getAppName() {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /** The app's icon, drawn into a bitmap. */
    public Bitmap getIconBitmap() {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
