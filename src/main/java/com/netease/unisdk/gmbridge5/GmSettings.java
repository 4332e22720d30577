/*
 * Holds static settings for the bridge; GmBridge reads THEME_TRANSLUCENT to choose the webview
 * activity, and any non-zero value counts as set.
 */
package com.netease.unisdk.gmbridge5;

public class GmSettings {
    // 版本号，标记sdk版本号
    public final static String VERSION = "5.0.3";

    public static int ENABLE_UNISDK_PERMISSION_TIPS;

    public static int MODIFY_USERAGENT;
    public static String USERAGENT_CHANNEL;

    public static int ORIENTATION;
    public static int THEME_TRANSLUCENT;

    // 刘海屏相关设置
    public static int CUTOUT_MODE_SHORT_EDGES;
    public static int CUTOUT_MARGIN;

    public static String UNISDK_PERMISSION_TIPS;
    public static String UNISDK_PERMISSION_TIPS2;
}
