package com.netease.mpay.oversea.common.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "mpay";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, Object message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, "error", throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
