/*
 * Stand-in for Google Play services 15 auth (a sign-in service that is not here): a signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String serverAuthCode, String displayName, String email) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", email=" + email + "}";
    }
}
