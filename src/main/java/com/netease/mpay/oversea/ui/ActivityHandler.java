/*
 * Base handler tied to one Activity. A page type fills it in by overriding the lifecycle and input
 * hooks, each of which is empty here, while onBackPressed reports false. The constructor also
 * builds a LoginResultHandler for the same activity and keeps it in helper for subclasses.
 * finishActivity ends the activity only when it is set and not already finishing, so a second call
 * does nothing.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ActivityHandler {
    protected final Activity activity;
    protected LoginResultHandler helper = null;

    public ActivityHandler(Activity activity) {
        this.activity = activity;
        helper = new LoginResultHandler(activity);
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onKeyEvent(KeyEvent event) {

    }

    public void onMotionEvent(MotionEvent motionEvent) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public boolean onBackPressed() {
        return false;
    }

    public void onRestart() {

    }

    public void onResume() {

    }

    public void onSaveState(Bundle state) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void finishActivity() {
        if (activity !=null && !activity.isFinishing()) {
            activity.finish();
        }
    }

}
