/*
 * Stand-in for Google Play services 15 (a sign-in service that is not here): the status of a call
 * (0 success, 4 sign-in required, 12501 sign-in cancelled).
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
