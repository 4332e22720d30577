/*
 * No-op defaults for login lifecycle events, so subclasses override only the events they need;
 * onBackPressed reports the press as unhandled.
 */
package com.netease.mpay.oversea.ui;

import android.content.Intent;

public class LoginEventAdapter {
    public void onStart() {}

    public void onCancel() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public void onWindowFocusChanged(boolean hasFocus){}

    public boolean onBackPressed() { return false; }

    public void onPause() {}

    public void onResume() {}
}
