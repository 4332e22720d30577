/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): initialising needs
 * an application identifier; it remembers the activity that sign-in pages are started from.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class TridentSDK {
    private static final TridentSDK INSTANCE = new TridentSDK();
    static Activity activity;
    TridentConfiguration configuration;

    public static TridentSDK getInstance() {
        return INSTANCE;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    public synchronized boolean isInitialized() {
        return configuration != null;
    }

    public void initialize(TridentConfiguration config, CallBackListener2<Boolean, Error> callback) {
        if (TextUtils.isEmpty(config.applicationIdentifier)) {
            callback.onCallback(false, new Error("No application identifier"));
            return;
        }
        synchronized (this) {
            configuration = config;
        }
        Log.i("TridentSDK", "initialized " + config);
        callback.onCallback(true, null);
    }
}
