/*
 * Stand-in for Helpshift 4.8.1 (a customer support service that is not here): install needs
 * Core.init first and an API key, domain and app id; it keeps and logs them.
 */
package com.helpshift;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.exceptions.InstallException;

public final class Core {
    private static All provider;
    private static String installed;

    public static synchronized void init(All all) {
        provider = all;
    }

    public static synchronized void install(Application application, String apiKey, String domain, String appId,
                                            InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new InstallException("Core.init was not called");
        }
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            throw new InstallException("API key, domain and app id are all needed");
        }
        installed = appId + "@" + domain;
        Log.i("Helpshift", "installed " + installed + " for " + application.getPackageName());
    }
}
