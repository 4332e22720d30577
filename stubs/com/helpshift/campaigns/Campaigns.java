/*
 * Stand-in for Helpshift 4.8.1 campaigns (a customer engagement service that is not here): keeps
 * and logs the user properties it is handed.
 */
package com.helpshift.campaigns;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Campaigns {
    private static final Map<String, Object> PROPERTIES = new HashMap<>();

    public static synchronized void addProperties(Map<String, ?> properties) {
        PROPERTIES.putAll(properties);
        Log.i("Helpshift", "properties " + PROPERTIES);
    }
}
