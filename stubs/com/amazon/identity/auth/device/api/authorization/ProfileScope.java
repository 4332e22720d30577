/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): the profile permissions.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope {
    public static Scope profile() {
        return new Scope("profile");
    }

    public static Scope userId() {
        return new Scope("profile:user_id");
    }

    public static Scope postalCode() {
        return new Scope("postal_code");
    }
}
