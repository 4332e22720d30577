/*
 * Stand-in for Google Play services 15 (a sign-in and games service that is not here): names an
 * API that a client asks for; some need a signed-in user before they connect.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;
    final boolean signInRequired;

    public Api(String name, boolean signInRequired) {
        this.name = name;
        this.signInRequired = signInRequired;
    }

    @Override
    public String toString() {
        return name;
    }
}
