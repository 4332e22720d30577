/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in service that is not here): the access token
 * of the signed-in user. A token is made from the user id, a counter and the granted permissions;
 * the current one lives for the process and trackers hear of each change.
 */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;
    private static int issued;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final long expires;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String userId, Collection<String> permissions, Collection<String> declinedPermissions) {
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        this.declinedPermissions = new HashSet<>(declinedPermissions);
        this.token = "fb." + userId + "." + (++issued) + "." + Integer.toHexString(this.permissions.hashCode());
        this.expires = System.currentTimeMillis() + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.dispatch(old, accessToken);
    }

    /** Renews the current token for the same user and permissions; with no current token it fails. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        setCurrentAccessToken(new AccessToken(current.userId, current.permissions, current.declinedPermissions));
        callback.OnTokenRefreshed(current);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + " permissions:" + permissions + "}";
    }
}
