package com.netease.mpay.oversea.channel;

import android.os.SystemClock;

/** Lets one SDK call through every 2 seconds; the ones in between are refused. */
public class ActionThrottle {
    private static long lastCallTime = -1;

    public static synchronized boolean isCallerTooFrequent() {
        long now = SystemClock.elapsedRealtime();
        if (lastCallTime >= 0 && now - lastCallTime < 2000) {
            return true;
        }
        lastCallTime = now;
        return false;
    }

    public static synchronized void resetLocks() {
        lastCallTime = -1;
    }
}
