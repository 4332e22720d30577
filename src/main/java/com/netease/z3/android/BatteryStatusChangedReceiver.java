/*
 * Turns each received battery broadcast into one native call that carries current in milliamps,
 * voltage in volts and temperature in degrees. On API 21 and later the current comes from
 * BatteryManager; before that it is read from a sysfs file.
 */
package com.netease.z3.android;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.netease.neox.NativeInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class BatteryStatusChangedReceiver extends BroadcastReceiver {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int getBatteryCurrent(Context context) {
        BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        int currentNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Converts microamperes to milliamperes; integer division truncates toward zero, so -1500
        // becomes -1.
        return currentNow / 1000;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int current = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            current = getBatteryCurrent(context);
        }
        else {
            String path = "/sys/class/power_supply/battery/current_now";
            // A missing file, a null line or non-numeric text leaves current at 0.
            try {
                FileReader fr = new FileReader(path);
                BufferedReader br = new BufferedReader(fr, 2048);
                String s = br.readLine();
                br.close();
                int v = Integer.parseInt(s);
                current = v / 1000;
            }
            catch (IOException | NumberFormatException ex) {

            }
        }

        // Missing extras default to -1 and reach native code as -0.001 V and -0.1 degrees, while
        // 3850 and 312 become 3.85 V and 31.2 degrees.
        int temp = intent.getIntExtra("temperature", -1);
        int voltage = intent.getIntExtra("voltage", -1);

        NativeInterface.NativeOnBatteryStatusChanged(
                current,
                (float)voltage / 1000.0f,
                (float)temp / 10.0f);
    }
}
