package com.netease.z3.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;

public class Launcher extends Activity implements OnFinishInitListener, SdkMgr.Listener {
    private static final String TAG = "Launcher";
    // Objects that the engine calls through JNI.
    public CCMini ccMini;
    public Dctool dctool;
    public CCRecorder ccRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchemeCommandManager scMgr = SchemeCommandManager.getInstance();
        scMgr.setLauncherStarted();
        registerReceiver(new BatteryStatusChangedReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The game's SDK: its channels from the config, their results logged below.
        SdkMgr.init(this);
        SdkMgr.setListener(this);
        SdkMgr.getInst().ntInit(this);
        ccMini = new CCMini(this);
        dctool = new Dctool(this);
        ccRecorder = new CCRecorder(this);
        // What the engine does once it is up: the client runs and its script handles scheme commands.
        scMgr.setClientStarted();
        scMgr.setHasCallback(true);
        scMgr.handleSchemeCommand();
    }

    @Override
    public void finishInit(int code) {
        Log.i(TAG, "finishInit: " + code);
    }

    @Override
    public void onSdkCallback(String callback, Object result) {
        Log.i(TAG, callback + ": " + result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkMgr.handleOnResume();
    }

    @Override
    protected void onPause() {
        SdkMgr.handleOnPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkMgr.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SdkMgr.handleOnDestroy();
        super.onDestroy();
    }
}
