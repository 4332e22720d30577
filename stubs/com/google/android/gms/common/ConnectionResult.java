/*
 * Stand-in for Google Play services (base): the result codes that the SDK compares.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
