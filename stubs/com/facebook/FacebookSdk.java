/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in and sharing service that is not here):
 * initialisation only records the application it runs in.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
