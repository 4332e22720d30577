/*
 * Stand-in for the Facebook Android SDK 4.x app events (an ad measurement service that is not
 * here): it logs each event it is handed.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String app;

    private AppEventsLogger(Context context) {
        app = context.getPackageName();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, app + " logEvent " + eventName + " valueToSum=" + valueToSum + " parameters=" + parameters);
    }
}
