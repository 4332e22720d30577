/*
 * Stand-in for LINE Growthy (an analytics service that is not here): keeps the app id, whether it
 * runs and the tracked user, and logs each change.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.util.Log;

public final class GrowthyManager {
    private static final String TAG = "GrowthyManager";
    private static boolean debuggingLog;
    private static String appId;
    private static boolean running;
    private static String userId;

    public enum GrowthyLoggingOption { DEFAULT }

    public enum LoginType { LINE_LOGIN, OTHER_LOGIN }

    public static synchronized void enableDebuggingLog(boolean enabled) {
        debuggingLog = enabled;
    }

    public static synchronized void init(Context context, String growthyAppId, boolean sandbox, GrowthyLoggingOption option) {
        appId = growthyAppId;
        Log.i(TAG, "init " + appId + " for " + context.getPackageName() + ", debugging log " + debuggingLog);
    }

    public static synchronized void start() {
        running = true;
        Log.i(TAG, "start " + appId);
    }

    public static synchronized void stop() {
        running = false;
        Log.i(TAG, "stop " + appId);
    }

    public static synchronized void setUserId(String id, LoginType loginType) {
        userId = id;
        Log.i(TAG, "user " + userId + " (" + loginType + "), running " + running);
    }
}
