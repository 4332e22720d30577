/*
 * Signs in through the LINE Game SDK's AuthManager and checks whether the current session belongs
 * to an expected user, reporting to LoginListener, CheckApiAuthCallback or SyncApiAuthCallback.
 * Each login and check method, apart from checkAuthSync given an empty uid, first queues a one-off
 * LoginCallback on the static dispatcher that all instances share. It then starts the work (SDK
 * init or LineGameLoginActivity.login) only when that callback is alone in the queue; later
 * callers just wait. The dispatcher hands one uid and token, or one error, to every queued
 * callback and empties the queue, so overlapping requests share a single round trip. Each callback
 * then turns that shared result into its own listener report.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.Error;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.LineGameGrowthy;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class LineGameApi extends BaseLoginProvider {

    /**
     * Sent as line_game_ver in every list built by buildAuthParams.
     */
    private static final String LINE_GAME_VER = "v3.0";
    private static final String TAG = "line game";
    /**
     * Static, so every LineGameApi instance uses it; it holds the callbacks waiting on the one
     * sign-in or check currently running.
     */
    static CallbackDispatcher dispatcher = new CallbackDispatcher();

    /**
     * Returns whatever SdkInitializer.initNativeModules reports for this activity; no AuthManager
     * state is touched here.
     */
    public static boolean isSupported2(Activity activity) {
        return LineGameLoginActivity.SdkInitializer.initNativeModules(activity);
    }

    /**
     * Hands the failure code to the listener through LoginResults.runOnMain; a null listener is
     * checked inside the runnable, so nothing is reported for it.
     */
    private void postSyncFailure(final int code, final SyncApiAuthCallback listener) {
        LoginResults.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(code);
                }
            }
        });
    }

    /**
     * Posts isAuthValid(303, false) through LoginResults.runOnMain; checkAuth uses it for every
     * dispatcher error.
     */
    private void postInvalidAuth(final CheckApiAuthCallback callback) {
        LoginResults.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.isAuthValid(303, false);
                }
            }
        });
    }

    private void postResult(LoginError error, LoginListener listener) {
        LoginResults.notifyFailure(error, listener);
    }

    /**
     * A login counts only when both uid and token are non-empty; e.g. the cached-session path can
     * deliver a token with an empty user key, which ends here as LOGIN_FAILED without a status
     * code.
     */
    private void onTokenReceived(String uid, String token, LoginListener listener) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token))
            LoginResults.notifySuccess(uid, token, listener);
        else
            postResult(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
    }

    /**
     * Every check sits inside the isAuthorized test, so with no authorized session nothing is
     * reported and nothing is signed out.
     */
    private void checkAuthValid(final String uid, final String token, final String expectedUid, final CheckApiAuthCallback callback) {
        LoginResults.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (AuthManager.getInstance().isAuthorized()) {
                    // The uid match is a substring test: expected "user123" accepts uid "user12".
                    // A null callback also skips this branch and falls through to sign-out.
                    if (!TextUtils.isEmpty(token)
                            && !TextUtils.isEmpty(uid)
                            && expectedUid.contains(uid)
                            && callback != null) {
                        callback.isAuthValid(300, true);
                        return;
                    }
                    if (callback != null) {
                        callback.isAuthValid(303, false);
                    }
                    // Any empty value or mismatch clears the SDK session, so a later login() finds
                    // no authorized session and goes through refresh instead of reusing it.
                    AuthManager.getInstance().signOut();
                }
            }
        });
    }

    /**
     * Empty uid or token gives API_LOGIN_FAILED, a uid contained in expectedUid gives success with
     * the SDK pair, anything else API_ACCOUNT_CHANGED. Both failures sign out first; with a null
     * callback nothing happens, not even sign-out.
     */
    private void verifySyncAuth(final String uid, final String token, final String expectedUid, final SyncApiAuthCallback callback) {
        LoginResults.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                        AuthManager.getInstance().signOut();
                        callback.onFailure(SyncApiAuthCallback.API_LOGIN_FAILED);
                    } else if (expectedUid.contains(uid)) {
                        callback.onSuccess(uid, token);
                    } else {
                        AuthManager.getInstance().signOut();
                        callback.onFailure(SyncApiAuthCallback.API_ACCOUNT_CHANGED);
                    }
                }
            }
        });
    }

    /**
     * The uid argument is unused; line_game_ver is always added and access_token only for a
     * non-null token, so an empty-string token is still sent.
     */
    @Override
    public ArrayList<RequestParam> buildAuthParams(String uid, String token) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("line_game_ver", LINE_GAME_VER));
        if (token != null) {
            params.add(new StringParam("access_token", token));
        }
        return params;
    }

    @Override
    public void release() {
    }

    /**
     * Initialises the SDK, prefers an already authorized session, and otherwise calls
     * AuthManager.refresh; every outcome goes to the dispatcher so each queued caller hears it.
     */
    public synchronized void login(Activity activity, final LoginListener listener) {
        // Queued before the count check, so a call made while another request runs only waits for
        // that request's result.
        dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                onTokenReceived(uid, token, listener);
            }

            @Override
            public void onError(int statusCode, String stage) {
                postResult(new LoginError(LoginError.Status.LOGIN_FAILED, statusCode).setErrorMessage(stage), listener);
            }
        });

        // hasCallbacks is true from two queued callbacks up, so the work starts only when this
        // call's callback is the first in the queue.
        if (!dispatcher.hasCallbacks()) {
            new LineGameLoginActivity.SdkInitializer().initSdk(activity, new LineGameLoginActivity.InitCallback() {
                @Override
                public void onResult(boolean succeeded) {

                    Logger.log(TAG, "init:" + succeeded);
                    if (succeeded) {
                        // キャッシュあるかどうかを確認
                        String uid;
                        String token;
                        if (AuthManager.getInstance().isAuthorized()) {
                            token = AuthManager.getInstance().getAccessToken();
                            uid = AuthManager.getInstance().getUserKey();
                            Logger.log(TAG, "Line Game:onSuccess, uid:" + uid);
                            // A cached token is passed on even if the user key is empty;
                            // onTokenReceived then turns it into a failure for this login's
                            // listener.
                            if (!TextUtils.isEmpty(token)) {
                                dispatcher.onSuccess(uid, token);
                                return;
                            }
                        }

                        // A sign-in already in progress inside the SDK is reported as an error
                        // rather than waited on.
                        if (AuthManager.getInstance().isAuthorizing()) {
                            Logger.log(TAG, "Line Game:failed,isAuthorizing");
                            dispatcher.onError(-1, ""); // 認證中
                        } else {
                            // キャッシュがない場合にLine Game SDKレギュラーの認証フロー
                            AuthManager.getInstance().refresh(new CallBackListener2<Boolean, Error>() {
                                @Override
                                public void onCallback(Boolean succeeded, Error error) {
                                    if (succeeded) {
                                        String token = AuthManager.getInstance().getAccessToken();
                                        String uid = AuthManager.getInstance().getUserKey();
                                        Logger.log(TAG, "Line Game:" + succeeded + ", uid:" + uid);
                                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                                            dispatcher.onSuccess(uid, token);
                                            return;
                                        }
                                    } else {
                                        Logger.log(TAG, "Line Game:onFailure:" + ((error != null) ? error.getMessage() : "unknown"));
                                    }
                                    // Reached when refresh fails and also when it succeeds but
                                    // leaves the token or user key empty.
                                    dispatcher.onError(-1, "");
                                }
                            });
                        }
                    } else
                        dispatcher.onError(-1, "");
                }

            });
        }
    }

    /**
     * Same queueing as the other login, but the work started is LineGameLoginActivity.login; this
     * callback runs only once the shared dispatcher is given a result.
     */
    @Override
    public synchronized void login(Activity activity, boolean fullScreenMode, LoginListener listener) {
        dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                onTokenReceived(uid, token, listener);
            }

            @Override
            public void onError(int statusCode, String stage) {
                postResult(new LoginError(LoginError.Status.LOGIN_FAILED, statusCode).setErrorMessage(stage), listener);
            }
        });

        if (!dispatcher.hasCallbacks()) {
            LineGameLoginActivity.login(activity, fullScreenMode);
        }
    }

    /**
     * Checks that the SDK session is valid and, when uid is given, that it matches; any error
     * becomes isAuthValid(303, false) via postInvalidAuth.
     */
    public synchronized void checkAuth(Activity activity, final String uid, final CheckApiAuthCallback callback) {
        dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String innerUid, String token) {
                // An empty expected uid skips matching: any delivered token answers
                // isAuthValid(300, true), called directly rather than through
                // LoginResults.runOnMain.
                if (TextUtils.isEmpty(uid)) {
                    if (callback != null) {
                        callback.isAuthValid(300, true);
                    }
                } else {
                    checkAuthValid(innerUid, token, uid, callback);
                }
            }

            @Override
            public void onError(int i, String s) {
                postInvalidAuth(callback);
            }
        });

        if (!dispatcher.hasCallbacks()) {
            new LineGameLoginActivity.SdkInitializer().initSdk(activity, new LineGameLoginActivity.InitCallback() {
                @Override
                public void onResult(boolean succeeded) {
                    Log.d(TAG, "init:" + succeeded);
                    if (!succeeded) {
                        dispatcher.onError(LineGameLoginActivity.LOGIN_FAILED, "");
                    } else {
                        // Unlike login, this asks the SDK to verify the current token instead of
                        // refreshing; a verified token still needs a non-empty user key to count.
                        AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, Error>() {
                            @Override
                            public void onCallback(Boolean succeeded, Error error) {
                                if (succeeded) {
                                    String token = AuthManager.getInstance().getAccessToken();
                                    String uid = AuthManager.getInstance().getUserKey();
                                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                                        dispatcher.onSuccess(uid, token);
                                        return;
                                    }
                                }
                                dispatcher.onError(LineGameLoginActivity.LOGIN_FAILED, "");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * An empty uid fails at once with API_ACCOUNT_CHANGED and never touches the dispatcher or the
     * SDK.
     */
    public synchronized void checkAuthSync(Activity activity, final String uid, final SyncApiAuthCallback callback) {
        if (TextUtils.isEmpty(uid)) {
            postSyncFailure(SyncApiAuthCallback.API_ACCOUNT_CHANGED, callback);
        } else {
            dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
                @Override
                public void onSuccess(String innerUid, String token) {
                    verifySyncAuth(innerUid, token, uid, callback);
                }

                @Override
                public void onError(int i, String s) {
                    postSyncFailure(SyncApiAuthCallback.API_LOGIN_FAILED, callback);
                }
            });
            // Only the first queued caller starts LineGameLoginActivity.login in full-screen mode;
            // this callback runs when the shared dispatcher reports.
            if (!dispatcher.hasCallbacks()) {
                LineGameLoginActivity.login(activity, true);
            }
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.LINE_GAME;
    }

    /**
     * addCallback and the copy-and-clear in onSuccess and onError lock the dispatcher, but
     * callbacks run outside the lock, so a callback may queue a new request, which then finds an
     * empty queue and starts a fresh round.
     */
    static class CallbackDispatcher implements LineGameLoginActivity.LoginCallback {
        private ArrayList<LineGameLoginActivity.LoginCallback> callbacks = new ArrayList<>();

        public synchronized CallbackDispatcher addCallback(LineGameLoginActivity.LoginCallback callback) {
            callbacks.add(callback);
            return this;
        }

        @Override
        public void onError(int statusCode, String stage) {
            // Snapshot then clear, so callbacks added while these run wait for the next result
            // instead of being served twice or lost from the loop.
            ArrayList<LineGameLoginActivity.LoginCallback> pending;
            synchronized (this) {
                pending = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (LineGameLoginActivity.LoginCallback cb : pending) {
                cb.onError(statusCode, stage);
            }
            // Growthy user tracking is turned off only after every waiting callback has been told.
            LineGameGrowthy.getInstance().disableTrackUser();
        }

        @Override
        public void onSuccess(String uid, String token) {
            // The user is tracked before any callback runs, even when uid is empty.
            LineGameGrowthy.getInstance().trackUser(uid);
            ArrayList<LineGameLoginActivity.LoginCallback> pending;
            synchronized (this) {
                pending = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (LineGameLoginActivity.LoginCallback cb : pending) {
                cb.onSuccess(uid, token);
            }
        }

        /**
         * Read right after addCallback, so a size of 1 means the caller's callback is alone and it
         * must start the work; 2 or more means it waits.
         */
        public boolean hasCallbacks() {
            return callbacks.size() >= 2;
        }
    }
}
