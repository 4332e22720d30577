/*
 * Provides Facebook login built on the SDK's global current AccessToken. login either reuses the
 * current token or clears it and starts a read-permission login, whose result reaches the SDK
 * through uiCallback and callbackManager. refreshToken and the two auth checks ask the SDK to
 * refresh the token, then judge the refreshed token, or on refresh failure the existing one.
 * validateToken is the shared strict test: any failure clears the global token so later calls
 * cannot reuse it. checkAuthSync falls back to interactive login through ThirdPartyLoginActivity
 * when the token is not acceptable.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CurrentAccessTokenExpirationBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.ui.LoginEventAdapter;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.ThirdPartyLoginActivity;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Set;

public class FacebookApi extends BaseLoginProvider {

    /**
     * Created lazily on the first interactive login and then reused. registerCallback runs on every
     * interactive login call, so the listener of the latest call receives the result.
     */
    private CallbackManager callbackManager;

    public FacebookApi() {
        super();
    }


    /**
     * Both values are required. If either is null the list stays empty; otherwise it holds account
     * and access_token in that order.
     */
    @Override
    public ArrayList<RequestParam> buildAuthParams(final String expectedUserId,
                                                   final String accessToken) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();

        if (expectedUserId != null && accessToken != null) {
            params.add(new StringParam("account", expectedUserId));
            params.add(new StringParam("access_token", accessToken));
        }
        return params;
    }

    /**
     * Clears the SDK-wide current token, which every FacebookApi instance sees.
     */
    @Override
    public void release() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The activity is not used. A refresh failure is not final: the existing token is still
     * accepted if it is unexpired and has a non-empty user id and token. Neither branch checks
     * permissions or the expected user here, unlike validateToken.
     */
    public void refreshToken(final Activity activity, final LoginListener listener) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(final AccessToken accessToken) {
                final boolean tokenValid = accessToken != null && !accessToken.isExpired()
                        && !TextUtils.isEmpty(accessToken.getUserId())
                        && !TextUtils.isEmpty(accessToken.getToken());

                if (tokenValid) {
                    LoginResults.notifySuccess(accessToken.getUserId(), accessToken.getToken(), listener);
                } else {
                    notifyLogin(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                }
            }

            @Override
            public void OnTokenRefreshFailed(final FacebookException error) {
                final AccessToken currentToken = AccessToken.getCurrentAccessToken();
                final boolean tokenValid = currentToken != null && !currentToken.isExpired()
                        && !TextUtils.isEmpty(currentToken.getUserId())
                        && !TextUtils.isEmpty(currentToken.getToken());
                if (tokenValid) {
                    LoginResults.notifySuccess(currentToken.getUserId(), currentToken.getToken(), listener);
                } else {
                    notifyLogin(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                }
            }
        });
    }

    /**
     * A loading dialog is shown and then dismissed in both refresh outcomes. After a refresh, the
     * result is 300 with true when validateToken returns 0, and 301 with false otherwise; a
     * rejected token has already been cleared by validateToken. After a refresh failure, the
     * current token is judged by validateToken in the same way.
     */
    public void checkAuth(final Activity activity, final String mpayUid, final CheckApiAuthCallback callback) {
        LoadingDialog.getInstance().show(activity);
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(final AccessToken accessToken) {
                LoadingDialog.getInstance().dismiss();
                int errorCode = validateToken(accessToken, mpayUid);
                boolean valid = errorCode == 0;
                if (callback != null) {
                    callback.isAuthValid(valid ? 300 : 301, valid);
                }
            }

            @Override
            public void OnTokenRefreshFailed(final FacebookException error) {
                LoadingDialog.getInstance().dismiss();
                final AccessToken currentToken = AccessToken.getCurrentAccessToken();
                boolean valid = validateToken(currentToken, mpayUid) == 0;
                if (callback != null) {
                    callback.isAuthValid(valid ? 300 : 301, valid);
                }
            }
        });
    }

    /**
     * A null or finishing activity gives 204 at once. An empty mpayUid gives 205 through the
     * wrapped callback. Otherwise the token is refreshed: an acceptable token answers the caller
     * directly with its user id and token. If not, ThirdPartyLoginActivity is started with
     * wrapedCallback, whose onSuccess re-checks the token left by that login against mpayUid.
     */
    public void checkAuthSync(final Activity activity, final String mpayUid, final SyncApiAuthCallback callback) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onFailure(SyncApiAuthCallback.API_LOGIN_FAILED);
            }
            return;
        }
        // onSuccess turns a nonzero validateToken result into onFailure with that code. onFailure
        // clears the global token before forwarding, so a rejected token is not picked up again.
        final SyncApiAuthCallback wrapedCallback = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(final String gameId, final String authToken) {
                final AccessToken currentToken = AccessToken.getCurrentAccessToken();
                final int authError = validateToken(currentToken, mpayUid);
                if (authError == 0) {
                    if (callback != null) {
                        callback.onSuccess(gameId, authToken);
                    }
                } else {
                    onFailure(authError);
                }
            }

            @Override
            public void onFailure(final int result) {
                AccessToken.setCurrentAccessToken(null);
                if (callback != null) {
                    callback.onFailure(result);
                }
            }
        };
        if (TextUtils.isEmpty(mpayUid)) {
            wrapedCallback.onFailure(SyncApiAuthCallback.API_NOT_SUPPORT);
        } else {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(final AccessToken accessToken) {
                    final int authError = validateToken(accessToken, mpayUid);
                    if (authError == 0) {
                        callback.onSuccess(accessToken.getUserId(), accessToken.getToken());
                    } else {
                        ThirdPartyLoginActivity.start(activity, LoginType.FACEBOOK.getCode(), new TransmissionData.ApiLoginData(wrapedCallback));
                    }
                }

                @Override
                public void OnTokenRefreshFailed(final FacebookException error) {
                    final AccessToken currentToken = AccessToken.getCurrentAccessToken();
                    final boolean tokenValid = validateToken(currentToken, mpayUid) == 0;
                    if (tokenValid) {
                        callback.onSuccess(currentToken.getUserId(), currentToken.getToken());
                    } else {
                        ThirdPartyLoginActivity.start(activity, LoginType.FACEBOOK.getCode(), new TransmissionData.ApiLoginData(wrapedCallback));
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when the token is acceptable. It returns 204 for an expired, incomplete or missing
     * token, for a null permission set, or for a missing required permission, and 203 when the
     * token's user id is not found in mpayUid. Each failure clears the current token before
     * returning. mpayUid must be non-null because contains is called on it. The match is a
     * substring test, so user id 456 passes against 123456.
     */
    private int validateToken(final AccessToken accessToken, final String mpayUid) {
        final boolean tokenValid = accessToken != null && !accessToken.isExpired()
                && !TextUtils.isEmpty(accessToken.getUserId())
                && !TextUtils.isEmpty(accessToken.getToken());
        if (!tokenValid) {
            AccessToken.setCurrentAccessToken(null);
            return SyncApiAuthCallback.API_LOGIN_FAILED;
        }
        if (!mpayUid.contains(accessToken.getUserId())) {
            AccessToken.setCurrentAccessToken(null);
            return SyncApiAuthCallback.API_ACCOUNT_CHANGED;
        }

        final Set<String> permissions = accessToken.getPermissions();
        if (permissions == null) {
            AccessToken.setCurrentAccessToken(null);
            return SyncApiAuthCallback.API_LOGIN_FAILED;
        }
        // Every permission from getFacebookPermissions must be granted. Each is logged before it
        // is checked, and the first missing one ends the loop with 204.
        for (String permission : ThirdPartyPermissions.getFacebookPermissions()) {
            Logger.log("permission:" + permission);
            if (permissions == null || !permissions.contains(permission)) {
                AccessToken.setCurrentAccessToken(null);
                return SyncApiAuthCallback.API_LOGIN_FAILED;
            }
        }
        return 0;
    }

    /**
     * With useCurrentToken set, no UI opens and the current token alone decides the result.
     * Otherwise the SDK callback is registered and uiCallback is installed before
     * logInWithReadPermissions starts, using NATIVE_WITH_FALLBACK behaviour.
     */
    @Override
    public void login(final Activity activity, final boolean useCurrentToken, final LoginListener listener) {
        if (useCurrentToken) {
            loginWithCurrentToken(listener);
        } else {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(final Object object) {
                        LoginResult loginResult = (LoginResult) object;
                        loginWithCurrentToken(listener);
                    }

                    @Override
                    public void onCancel() {
                        notifyLogin(new LoginError(LoginError.Status.LOGIN_CANCEL), listener);
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        notifyLogin(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                    }

            });

            uiCallback = new LoginEventAdapter() {
                @Override
                public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                    // If dispatching the result throws, the token expiry alarm is cancelled and
                    // LOGIN_FAILED is reported. Success, cancel and error otherwise arrive through
                    // the FacebookCallback registered above.
                    if (callbackManager != null) {
                        try {
                            callbackManager.onActivityResult(requestCode, resultCode, data);
                        } catch (Exception e) {
                            cancelTokenExpiryAlarm(activity);
                            notifyLogin(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                        }
                    }
                }

            };
            // 先把上次登录的AccessToken清除，避免走老的。
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithReadPermissions(activity, ThirdPartyPermissions.getFacebookPermissions());
        }
    }

    /**
     * Builds a broadcast PendingIntent for CurrentAccessTokenExpirationBroadcastReceiver with that
     * action and request code 0, and cancels any alarm matching it. Every Throwable is swallowed,
     * so this cleanup cannot stop the failure report that follows it.
     */
    private void cancelTokenExpiryAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, CurrentAccessTokenExpirationBroadcastReceiver.class);
            intent.setAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED");
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(sender);
        } catch (Throwable throwable) {
        }
    }


    /**
     * Returns silently when there is no listener. It applies the basic token test only (non-null,
     * unexpired, non-empty user id and token) and checks neither permissions nor an expected user.
     */
    private void loginWithCurrentToken(final LoginListener listener) {
        if (listener == null) {
            return;
        }
        final AccessToken currentToken = AccessToken.getCurrentAccessToken();
        final boolean tokenValid = currentToken != null && !currentToken.isExpired()
                && !TextUtils.isEmpty(currentToken.getUserId())
                && !TextUtils.isEmpty(currentToken.getToken());

        if (tokenValid) {
            LoginResults.notifySuccess(currentToken.getUserId(), currentToken.getToken(), listener);
        } else {
            notifyLogin(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
        }
    }

    private void notifyLogin(final LoginError error, final LoginListener listener) {
        LoginResults.notifyFailure(error, listener);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.FACEBOOK;
    }
}
