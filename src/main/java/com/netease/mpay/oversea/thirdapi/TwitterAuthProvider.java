/*
 * Connects the Twitter SDK to the shared login provider contract. Each entry point first
 * initializes Twitter with the key and secret from SdkAvailability. It then either reads the SDK's
 * stored active session or runs TwitterAuthClient's authorize flow, whose result comes back
 * through the uiCallback that forwards onActivityResult. A session becomes a user id plus a JSON
 * object of signed OAuth Echo headers, which is reported to the LoginListener and later sent as
 * auth_credential. checkAuth and checkAuthSync match the active session's user id against a given
 * id by substring containment and clear the active session on a mismatch.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.LoginEventAdapter;
import com.netease.mpay.oversea.ui.ThirdPartyLoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuthProvider extends BaseLoginProvider{
    private void notifyLoginResult(LoginError error, LoginListener listener) {
        LoginResults.notifyFailure(error, listener);
        return;
    }

    /**
     * Builds the credential: signs OAuth Echo headers for the verify-credentials call using the
     * app's consumer config and the session's token, then serializes them as a flat JSON object
     * mapping header name to value. A header that fails JSON insertion is skipped after its stack
     * trace is printed.
     */
    private String buildAuthEchoJson(TwitterSession session) {
        if(session == null) {
            return null;
        }
        TwitterAuthToken authToken = session.getAuthToken();
        TwitterAuthConfig twitterAuthConfig =TwitterCore.getInstance().getAuthConfig();
        OAuthSigning oAuthSigning = new OAuthSigning(twitterAuthConfig, authToken);
        Map<String, String> echoHeaders = oAuthSigning.getOAuthEchoHeadersForVerifyCredentials();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : echoHeaders.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Runs before every TwitterCore access in this class, so the SDK is always configured with the
     * key and secret looked up through the activity.
     */
    public void initTwitter(Activity activity) {
        String twitterKey = SdkAvailability.getTwitterKey(activity);
        String twitterSecret = SdkAvailability.getTwitterSecret(activity);
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(twitterKey, twitterSecret);
        Twitter.initialize(new TwitterConfig.Builder(activity)
                .twitterAuthConfig(authConfig)
                .build());
        return;
    }

    /**
     * Silent path: uses whatever session the SDK has already stored and shows no UI.
     */
    private void loginWithActiveSession(@Nullable LoginListener listener) {
        SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
        TwitterSession session = sessionManager.getActiveSession();
        handleSession(session, listener);
        return;
    }

    /**
     * Success needs both a non-null session and a non-empty echo JSON; the user id is sent as a
     * decimal string (12345L gives "12345"). Every other case reports LOGIN_FAILED.
     */
    private void handleSession(TwitterSession session, LoginListener listener) {
        if(session != null) {
            String authEcho = buildAuthEchoJson(session);
            String userId = Long.toString(session.getUserId());
            if(!TextUtils.isEmpty(authEcho)) {
                LoginResults.notifySuccess(userId, authEcho, listener);
                return;
            }
        }
        notifyLoginResult(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
        return;
    }

    /**
     * Created lazily by double-checked locking; volatile so another thread sees the finished
     * instance. The lock is the class object, so all instances share one lock.
     */
    volatile TwitterAuthClient authClient;

    /**
     * Holds the callback of the latest interactive login; each non-silent login replaces it.
     */
    private Callback<TwitterSession> sessionCallback;

    private TwitterAuthClient getAuthClient() {
        if(authClient == null) {
            synchronized (TwitterAuthProvider.class) {
                if(authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    @Override
    public void release() {

    }

    /**
     * Overload without isSilent: always takes the silent path.
     */
    public void login(Activity activity, @Nullable LoginListener listener) {
        initTwitter(activity);
        loginWithActiveSession(listener);
        return;
    }

    /**
     * Reports 300 with true when the active session gives a non-empty echo and its id is contained
     * in userId; otherwise 303 with false. With no active session, session.getUserId throws, the
     * catch leaves res false, and the result is 303.
     */
    public void checkAuth(Activity activity, String userId, CheckApiAuthCallback callback) {
        boolean res = false;
        try {
            initTwitter(activity);
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            TwitterSession session = sessionManager.getActiveSession();
            String authEcho = buildAuthEchoJson(session);
            String activeUserId = Long.toString(session.getUserId());
            // Substring test: userId "tw_12345" accepts active id "12345".
            res = !TextUtils.isEmpty(authEcho) && !TextUtils.isEmpty(activeUserId) && !TextUtils.isEmpty(userId) && userId.contains(activeUserId);
            if (!res) {
                // Clearing means the next check or login does not start from the mismatched
                // session.
                sessionManager.clearActiveSession();
            }
        } catch (Exception e) {}
        if(callback != null){
            callback.isAuthValid(res ? 300 : 303, res);
        }
    }

    /**
     * An empty userId fails with API_NOT_SUPPORT, and a null or finishing activity fails with
     * API_LOGIN_FAILED. When the stored session matches, success is reported at once; otherwise
     * ThirdPartyLoginActivity runs an interactive Twitter login and reports through finalCallback.
     */
    public void checkAuthSync(final Activity activity, final String userId, final SyncApiAuthCallback callback) {
        if(TextUtils.isEmpty(userId)) {
            if(callback != null){
                callback.onFailure(SyncApiAuthCallback.API_NOT_SUPPORT);
            }
            return;
        }

        if(activity != null && !activity.isFinishing()){
            String authEcho = null;
            String activeUserId = null;
            try {
                initTwitter(activity);
                SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
                TwitterSession session = sessionManager.getActiveSession();
                authEcho = buildAuthEchoJson(session);
                activeUserId = Long.toString(session.getUserId());
            } catch (Exception e) {}
            // Checks the interactive login's result: a user id not contained in userId clears the
            // session and fails with API_ACCOUNT_CHANGED. Every failure clears the session before
            // the code is forwarded.
            final SyncApiAuthCallback finalCallback = new SyncApiAuthCallback() {
                @Override
                public void onSuccess(String activeUserId, String authEcho) {
                    boolean userIdMatch = userId.contains(activeUserId);
                    if(userIdMatch) {
                        if(callback != null){
                            callback.onSuccess(activeUserId, authEcho);
                        }
                    } else {
                        try {
                            TwitterCore.getInstance().getSessionManager().clearActiveSession();
                        } catch (Exception e) {}
                        this.onFailure(SyncApiAuthCallback.API_ACCOUNT_CHANGED);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    try {
                        TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    } catch (Exception e) {}
                    if(callback != null){
                        callback.onFailure(errorCode);
                    }
                }
            };
            if(TextUtils.isEmpty(authEcho) || TextUtils.isEmpty(activeUserId)) {
                ThirdPartyLoginActivity.start(activity, LoginType.TWITTER.getCode(), new TransmissionData.ApiLoginData(finalCallback));
            } else {
                if(userId.contains(activeUserId)) {
                    if(callback != null) {
                        callback.onSuccess(activeUserId, authEcho);
                    }
                } else {
                    ThirdPartyLoginActivity.start(activity, LoginType.TWITTER.getCode(), new TransmissionData.ApiLoginData(finalCallback));
                }
            }
        } else {
            if(callback != null){
                callback.onFailure(SyncApiAuthCallback.API_LOGIN_FAILED);
            }
        }
    }


    @Override
    public void login(final Activity activity, boolean isSilent, final LoginListener listener) {
        initTwitter(activity);
        if(isSilent) {
            loginWithActiveSession(listener);
        } else {
            // Cancels any authorization still in progress before a new one starts.
            getAuthClient().cancelAuthorize();
            sessionCallback = new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession session = result.data;
                    handleSession(session, listener);
                }

                @Override
                public void failure(TwitterException ex) {
                    notifyLoginResult(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                }
            };
            // Only activity results that carry the auth client's request code go to the SDK, which
            // then calls sessionCallback.
            uiCallback = new LoginEventAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == getAuthClient().getRequestCode()) {
                        getAuthClient().onActivityResult(requestCode, resultCode, data);
                    }
                    return;
                }
            };
            // The result arrives later through sessionCallback, once the host forwards
            // onActivityResult to uiCallback.
            getAuthClient().authorize(activity, sessionCallback);
        }
        return;
    }

    @Override
    public ArrayList<RequestParam> buildAuthParams(String userData, String authCredential) {
        ArrayList<RequestParam> ret = new ArrayList<RequestParam>();
        if(null != authCredential){
            ret.add(new StringParam("auth_credential", authCredential));
        }
        return ret;
    }
    @Override
    public LoginType getPlatform() {
        return LoginType.TWITTER;
    }

}
