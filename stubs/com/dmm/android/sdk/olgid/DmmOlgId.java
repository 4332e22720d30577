/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here). login starts the login page
 * (DmmOlgIdAuthFragmentActivity) for a result and takes the user of this device (an id made from
 * the package and app id) as logged in; the caller goes on only on RESULT_OK. publishInternalSession
 * then makes a session from the user and a counter (it fails with REQUIRE_LOGIN while nobody is
 * logged in), and getOlgId answers the user's OLG ID with that session and the game's session
 * token (it fails while no session is published). Without initializeSDK nothing can log in.
 */
package com.dmm.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DmmOlgId {
    private static final int LOGIN_REQUEST = 975914;
    private static final int PROFILE_REQUEST = 374016;
    private static DmmOlgId instance = new DmmOlgId(null);

    private final String appId;
    private String user;
    private String session;
    private int published;

    private DmmOlgId(String appId) {
        this.appId = appId;
    }

    public static synchronized void initializeSDK(Context context, String appId, String consumerKey, String consumerSecret,
                                                  String clientId, String clientSecret, String redirectScheme,
                                                  String loginOption, String environment)
            throws DmmOlgIdInitializeException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)
                || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new DmmOlgIdInitializeException("App id, consumer and client keys are all needed");
        }
        instance = new DmmOlgId(appId);
    }

    public static synchronized DmmOlgId getInstance() {
        return instance;
    }

    public boolean login(Activity activity) {
        if (appId == null) {
            return false;
        }
        synchronized (this) {
            user = "olg" + Math.abs((activity.getPackageName() + appId).hashCode());
        }
        activity.startActivityForResult(new Intent(activity, DmmOlgIdAuthFragmentActivity.class), LOGIN_REQUEST);
        return true;
    }

    public boolean registerProfile(Activity activity) {
        activity.startActivityForResult(new Intent(activity, DmmOlgIdAuthFragmentActivity.class), PROFILE_REQUEST);
        return true;
    }

    public synchronized void logout() {
        user = null;
        session = null;
    }

    public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {
        String current;
        synchronized (this) {
            session = user == null ? null : user + "." + (++published);
            current = session;
        }
        if (current == null) {
            callback.onFailure(this, DmmOlgIdAccessTokenCallback.Kind.PublishInternalSession,
                    DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
        } else {
            callback.onSuccess(this, DmmOlgIdAccessTokenCallback.Kind.PublishInternalSession);
        }
    }

    public void getOlgId(DmmGetOlgIdCallback callback, String sessionToken) {
        String olgId;
        String current;
        synchronized (this) {
            olgId = user;
            current = session;
        }
        if (current == null) {
            callback.onFailure(this, DmmGetOlgIdProgress.CheckInternalSession,
                    new DmmOlgIdResult(null, DmmOlgIdResult.ErrorKind.NotPublishedIntSession));
            return;
        }
        try {
            JSONObject body = new JSONObject().put("olg_id", olgId).put("internal_session", current)
                    .put("session_token", sessionToken);
            callback.onSuccess(this, new DmmOlgIdResult(body, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
