package com.netease.z3.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class Launcher extends Activity {
    // Objects that the engine calls through JNI.
    public CCMini ccMini;
    public Dctool dctool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchemeCommandManager scMgr = SchemeCommandManager.getInstance();
        scMgr.setLauncherStarted();
        registerReceiver(new BatteryStatusChangedReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ccMini = new CCMini(this);
        dctool = new Dctool(this);
        // What the engine does once it is up: the client runs and its script handles scheme commands.
        scMgr.setClientStarted();
        scMgr.setHasCallback(true);
        scMgr.handleSchemeCommand();
    }
}
