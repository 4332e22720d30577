/*
 * Stand-in for the NeoX engine's JNI entry (the engine is the host program and is not here).
 * It only logs what the game shell hands it.
 */
package com.netease.neox;

import android.util.Log;

public class NativeInterface {
    private static final String TAG = "NativeInterface";

    public static void NativeOnBatteryStatusChanged(int current, float voltage, float temperature) {
        Log.i(TAG, "NativeOnBatteryStatusChanged " + current + " mA, " + voltage + " V, " + temperature + " C");
    }

    public static void NativeNotifySchemeCommand(String command) {
        Log.i(TAG, "NativeNotifySchemeCommand " + command);
    }
}
