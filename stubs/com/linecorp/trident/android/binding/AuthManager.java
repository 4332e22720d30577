/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here). signIn starts the
 * LINE sign-in page for a result from the SDK's activity (a TridentActivity); RESULT_OK signs in
 * the user of this device (a user key made from the package and application id) with a token made
 * from the key and a counter, any other result fails the sign-in. refresh renews the token of a
 * signed-in user and verifyToken checks that one is held; both fail when nobody is signed in.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.content.Intent;

public class AuthManager {
    static final int REQUEST_CODE = 0x7D01;
    private static final AuthManager INSTANCE = new AuthManager();

    private String userKey;
    private String accessToken;
    private String pendingUserKey;
    private int issued;
    private CallBackListener2<Boolean, Error> pendingSignIn;

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isAuthorized() {
        return userKey != null && accessToken != null;
    }

    public synchronized boolean isAuthorizing() {
        return pendingSignIn != null;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized String getUserKey() {
        return userKey;
    }

    public void signIn(AuthProvider provider, CallBackListener2<Boolean, Error> callback) {
        Activity activity = TridentSDK.activity;
        TridentConfiguration configuration = TridentSDK.getInstance().configuration;
        if (activity == null || configuration == null) {
            callback.onCallback(false, new Error("The SDK is not initialized"));
            return;
        }
        synchronized (this) {
            pendingSignIn = callback;
            pendingUserKey = "U" + Integer.toHexString((activity.getPackageName() + configuration.applicationIdentifier).hashCode());
        }
        activity.startActivityForResult(new Intent("com.linecorp.trident.SIGN_IN").putExtra("provider", provider.name())
                .putExtra("applicationIdentifier", configuration.applicationIdentifier), REQUEST_CODE);
    }

    void onSignInResult(int resultCode) {
        CallBackListener2<Boolean, Error> callback;
        synchronized (this) {
            callback = pendingSignIn;
            pendingSignIn = null;
            if (callback != null && resultCode == Activity.RESULT_OK) {
                userKey = pendingUserKey;
                accessToken = newToken();
            }
        }
        if (callback != null) {
            callback.onCallback(resultCode == Activity.RESULT_OK,
                    resultCode == Activity.RESULT_OK ? null : new Error("Sign-in ended with result " + resultCode));
        }
    }

    public void refresh(CallBackListener2<Boolean, Error> callback) {
        synchronized (this) {
            if (userKey != null) {
                accessToken = newToken();
            }
        }
        callback.onCallback(isAuthorized(), isAuthorized() ? null : new Error("Not signed in"));
    }

    public void verifyToken(CallBackListener2<Boolean, Error> callback) {
        callback.onCallback(isAuthorized(), isAuthorized() ? null : new Error("No token to verify"));
    }

    public synchronized void signOut() {
        userKey = null;
        accessToken = null;
    }

    private String newToken() {
        return userKey + "." + (++issued);
    }
}
