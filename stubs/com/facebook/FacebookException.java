/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in and sharing service that is not here):
 * the error its callbacks report.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
