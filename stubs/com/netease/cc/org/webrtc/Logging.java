/*
 * Stand-in for the logging class of the CC voice engine's WebRTC Java layer (not served by any
 * registry). It hands each line on to android.util.Log.
 */
package com.netease.cc.org.webrtc;

import android.util.Log;

public class Logging {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
