/*
 * Stand-in for the VK Android SDK 1.x (a sign-in service that is not here): the signed-in user's
 * token with the scopes it was granted; the current one lives for the process.
 */
package com.vk.sdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VKAccessToken {
    private static VKAccessToken current;

    public final String accessToken;
    public final String userId;
    public final String email;
    private final Set<String> scopes;

    VKAccessToken(String accessToken, String userId, String email, String[] scopes) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
        this.scopes = new HashSet<>(Arrays.asList(scopes));
    }

    public static synchronized VKAccessToken currentToken() {
        return current;
    }

    static synchronized void setCurrent(VKAccessToken token) {
        current = token;
    }

    public boolean hasScope(String scope) {
        return scopes.contains(scope);
    }
}
