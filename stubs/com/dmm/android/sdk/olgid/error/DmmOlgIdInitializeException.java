/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here): initialisation without its keys.
 */
package com.dmm.android.sdk.olgid.error;

public class DmmOlgIdInitializeException extends Exception {
    public DmmOlgIdInitializeException(String message) {
        super(message);
    }
}
