/*
 * Stand-in for Twitter Kit 3 (a sign-in service that is not here): why a call failed.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
