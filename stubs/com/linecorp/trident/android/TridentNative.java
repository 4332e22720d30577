/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): its native modules
 * are not here, and the Java stand-in needs none, so loading always succeeds.
 */
package com.linecorp.trident.android;

public final class TridentNative {
    public static boolean loadNativeModules() {
        return true;
    }
}
