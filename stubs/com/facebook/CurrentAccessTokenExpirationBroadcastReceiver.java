/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in service that is not here): the receiver of
 * the token-expiry alarm. Tokens here are checked for expiry when read, so the alarm has nothing to do.
 */
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CurrentAccessTokenExpirationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
