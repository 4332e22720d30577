/*
 * Stand-in for Twitter Kit 3 (a sign-in service that is not here): starts the kit with the app's keys.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.getInstance().authConfig = config.authConfig;
    }
}
