/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): why an authorization failed.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
