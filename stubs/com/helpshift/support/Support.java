/*
 * Stand-in for Helpshift 4.8.1 (a customer support service that is not here): keeps the user
 * identifier; the conversation and FAQ pages are started as intents carrying it.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class Support {
    private static String userIdentifier;

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void showConversation(Activity activity) {
        show(activity, "com.helpshift.support.CONVERSATION");
    }

    public static void showFAQs(Activity activity) {
        show(activity, "com.helpshift.support.FAQS");
    }

    private static synchronized void show(Activity activity, String page) {
        Log.i("Helpshift", page + " for " + userIdentifier);
        activity.startActivity(new Intent(page).putExtra("userIdentifier", userIdentifier));
    }
}
