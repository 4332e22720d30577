/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): why a call failed.
 */
package com.linecorp.trident.android.binding;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
