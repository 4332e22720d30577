/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in service that is not here). A login starts
 * the login page for a result; the result code the caller hands to its CallbackManager is the
 * page's answer. On RESULT_OK the user of this app (its id made from the package name) is signed
 * in with the asked permissions, RESULT_CANCELED cancels, any other code is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private ArrayList<String> askedPermissions = new ArrayList<>();
    private String userId;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<LoginResult>() {
            @Override
            public LoginResult answer(Intent data) {
                AccessToken token = new AccessToken(userId, askedPermissions, Collections.<String>emptySet());
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions());
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    private void startLogin(Activity activity, Collection<String> permissions) {
        askedPermissions = new ArrayList<>(permissions);
        userId = String.valueOf(100000000000000L + Math.abs((long) activity.getPackageName().hashCode()));
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", askedPermissions)
                .putExtra("behavior", loginBehavior.name()), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
