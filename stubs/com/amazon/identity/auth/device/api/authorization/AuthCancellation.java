/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): a cancelled authorization.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
    private AuthCancellation() {
    }
}
