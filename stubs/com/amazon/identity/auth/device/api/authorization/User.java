/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): the authorized user.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class User {
    private final String userId;

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
