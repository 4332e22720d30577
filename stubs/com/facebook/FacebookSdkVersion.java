/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in and sharing service that is not here):
 * its version class, which the program probes by name to see whether the SDK is present.
 */
package com.facebook;

public final class FacebookSdkVersion {
    private FacebookSdkVersion() {
    }
}
