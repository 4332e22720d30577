/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in service that is not here): how the login
 * page is opened.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
