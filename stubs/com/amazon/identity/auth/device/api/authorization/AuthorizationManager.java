/*
 * Stand-in for Login with Amazon (a sign-in service that is not here). authorize answers the
 * listeners of its request context at once: the user of this device (an id made from the package)
 * is authorized, with a token made from the id, the scopes and a counter. getToken answers from
 * that authorization and fails (onError) while nobody has authorized.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.Arrays;
import java.util.List;

public final class AuthorizationManager {
    private static String authorizedUser;
    private static int issued;

    public static void authorize(AuthorizeRequest request) {
        AuthorizeResult result;
        synchronized (AuthorizationManager.class) {
            authorizedUser = "amzn." + Integer.toHexString(request.requestContext.getContext().getPackageName().hashCode());
            result = result(request.scopes);
        }
        for (AuthorizeListener listener : request.requestContext.getListeners()) {
            listener.onSuccess(result);
        }
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        AuthorizeResult result;
        synchronized (AuthorizationManager.class) {
            result = authorizedUser == null ? null : result(Arrays.asList(scopes));
        }
        if (result == null) {
            listener.onError(new AuthError("Nobody has authorized this app"));
        } else {
            listener.onSuccess(result);
        }
    }

    private static AuthorizeResult result(List<Scope> scopes) {
        StringBuilder names = new StringBuilder();
        for (Scope scope : scopes) {
            names.append(scope.name).append(' ');
        }
        return new AuthorizeResult(authorizedUser + "." + (++issued) + "." + Integer.toHexString(names.toString().hashCode()),
                new User(authorizedUser));
    }
}
