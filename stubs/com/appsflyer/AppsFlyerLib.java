/*
 * Stand-in for the AppsFlyer SDK 4.x (an ad attribution service that is not here): keeps the
 * settings it is handed, makes this install's AppsFlyer id once (from the time and the package) and
 * logs each tracked event and deep link; after stopTracking(true) events are dropped.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String appsFlyerUid;
    private String devKey;
    private String currencyCode;
    private boolean collectImei = true;
    private boolean collectAndroidId = true;
    private boolean stopped;
    private boolean debugLog;
    private AFLogger.LogLevel logLevel;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs((long) context.getPackageName().hashCode());
        }
        return appsFlyerUid;
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "deep link " + (activity.getIntent() == null ? null : activity.getIntent().getData()));
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public synchronized void setCustomerUserId(String customerUserId) {
        AppsFlyerProperties.getInstance().set("AppUserId", customerUserId);
    }

    public synchronized void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public synchronized void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public synchronized void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    public synchronized void startTracking(Application application, String key) {
        devKey = key;
        stopped = false;
        Log.i(TAG, "startTracking " + key + " for " + application.getPackageName() + ", collect IMEI " + collectImei
                + ", Android ID " + collectAndroidId + ", log level " + logLevel + ", debug log " + debugLog);
    }

    public synchronized void stopTracking(boolean stop, Context context) {
        stopped = stop;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, (stopped ? "dropped " : "trackEvent ") + eventName + " " + eventValues + " currency " + currencyCode
                + " user " + AppsFlyerProperties.getInstance().getString("AppUserId") + " key " + devKey);
    }
}
