/*
 * Signs a user in with Google sign-in alone, without the Games API, through a GoogleApiClient, and
 * passes the server auth code to the login pipeline. login checks that Google services are
 * available, installs a UI callback for activity results, and connects. onConnected or
 * onConnectionFailed then either tries a silent sign-in in REFRESH mode or launches the sign-in
 * intent with request code 32. handleSignInResult turns the activity result into success, cancel
 * or failure, using the loginCancelled flag set just before it runs. The client, the stored
 * activity and loginCallback are shared across these steps and set up by initialize, which must
 * run before connect.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GoogleLogin extends BaseLoginProvider implements GoogleApiClient
        .ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Fixed at construction. It selects the silent REFRESH path and the one-time forced sign-out
     * for the switch and bind modes.
     */
    LoginMode loginType;

    private GoogleApiClient googleApiClient;

    private LoginListener loginCallback;
    /**
     * Cleared after the first forced sign-out, so handleConnected resets the client at most once
     * per instance.
     */
    private boolean firstLogin = true;

    private Activity activity;
    private GoogleSignInResult signInResult;
    /**
     * Set from the activity's result code just before handleSignInResult runs, so a non-OK result
     * is reported as LOGIN_CANCEL. A silent sign-in sees whatever value the last interactive
     * attempt left.
     */
    private boolean loginCancelled = false;

    public GoogleLogin(LoginMode loginType){
        this.loginType = loginType;
    }

    // maps a login error code to the SDK's result code
    public static int mapErrorCode(LoginError error) {
        // A null error maps to 10006. Otherwise the error's code picks the result: 1 or 9 give
        // 10007, 3 or 19 give 10009, and 2 or 18 give 10008. Every other code gives 10006, for
        // example 21 for a missing auth code.
        if (error == null) {
            return 10006;
        }
        // 13 is kept only if reading the code throws, and it then falls to the default 10006.
        int errorcode = 13;
        try {
            errorcode = error.code;
        } catch (Exception e) {
        }
        switch (errorcode) {
            case 1:
            case 9:
                return 10007;
            case 3:
            case 19:
                return 10009;
            case 18:
            case 2:
                return 10008;
            default:
                return 10006;
        }
    }

    private void startSignInActivity(Activity activity, int reqCode) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, reqCode);
    }

    /**
     * A successful connection launches the sign-in intent with the passed activity; a failed one
     * goes to handleConnectionFailure. On the first call in SWITCH_ACCOUNT, LOGIN_BIND or
     * BIND_USER mode, the connected client is signed out and dropped, and a fresh one is built
     * with the stored loginCallback. The intent then comes from that new client.
     */
    private void handleConnected(Activity activity, ConnectionResult connectionResult,
                                 LoginListener callback) {
        if (connectionResult.isSuccess()) {
            boolean needSwitch = (LoginMode.SWITCH_ACCOUNT == loginType ||
                    LoginMode.LOGIN_BIND == loginType || LoginMode.BIND_USER == loginType);

            if (firstLogin && needSwitch) {// google connect 提示前，切换账号调用一下reset
                // change account
                release();
                initialize(activity, loginCallback);
                firstLogin = false;
            }

            startSignInActivity(activity, 32);
        } else {
            handleConnectionFailure(activity, connectionResult, callback);
        }

    }

    /**
     * Success needs a successful result with an account and a non-empty server auth code; the code
     * and the account id go to notifySuccess. An empty code fails with 21. Otherwise the status
     * code (or -1) is reported as LOGIN_CANCEL when loginCancelled is set and as LOGIN_FAILED when
     * it is not. For example, a user who backs out of the screen produces a non-OK result code,
     * which becomes a cancel.
     */
    private void handleSignInResult(GoogleSignInResult result, LoginListener callback) {
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            String token = result.getSignInAccount().getServerAuthCode();
            String account = result.getSignInAccount().getId();
            if (!TextUtils.isEmpty(token)) {
                LoginResults.notifySuccess(account, token, callback);
            } else {
                notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, 21), callback);
            }
        } else {
            int errCode = -1;
            if (result != null && result.getStatus() != null) {
                errCode = result.getStatus().getStatusCode();
            }
            notifyError(new LoginError(loginCancelled ? LoginError.Status.LOGIN_CANCEL : LoginError.Status
                    .LOGIN_FAILED, errCode), callback);
        }
    }

    /**
     * Sign-in without UI for REFRESH mode. A null or unsuccessful connection result fails at once
     * with its code, or with -1 when it is null.
     */
    private void trySilentSignIn(ConnectionResult connectionResult, final LoginListener callback) {
        int errCode = connectionResult != null ? connectionResult.getErrorCode() : -1;
        if (connectionResult != null && connectionResult.isSuccess()) {
            OptionalPendingResult pendingResult = Auth.GoogleSignInApi.silentSignIn
                    (googleApiClient);
            // A pending result that has already finished is handled on this thread. Otherwise the
            // callback waits at most 5 seconds.
            if (pendingResult.isDone()) {
                GoogleSignInResult result = (GoogleSignInResult) pendingResult.get();
                handleSignInResult(result, callback);
            } else {
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult, callback);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else {
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, errCode), callback);
        }
    }

    private void notifyError(LoginError error, LoginListener callback) {
        LoginResults.notifyFailure(error, callback);
    }

    /**
     * With a resolution, the sign-in intent with request code 32 is launched instead of resolving
     * the result. Without one, the error code (or -1) is reported as LOGIN_FAILED.
     */
    private void handleConnectionFailure(Activity activity, @NonNull ConnectionResult result,
                                         LoginListener callback) {
        int errCode = result != null ? result.getErrorCode() : -1;
        Logger.log("QA:error code:" + errCode);
        if (result != null && result.hasResolution()) {
            startSignInActivity(activity, 32);

        } else {
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, errCode), callback);
        }

    }

    /**
     * initialize builds the client if absent, so it has to come before connect. connect answers
     * through onConnected or onConnectionFailed.
     */
    private void startConnect(Activity activity, LoginListener callback) {
        initialize(activity, callback);
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Builds a client only when none exists. The client requests a server auth code for the web
     * client id, and the email when permitted, and it registers this object for both connection
     * callbacks.
     */
    private void buildGoogleClient(Activity activity) {
        if (googleApiClient == null) {
            GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder
                    (GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(SdkAvailability.getWebClientId(activity));
            if (ThirdPartyPermissions.isGoogleEmailAuthorized()) {
                optionsBuilder.requestEmail();
            }


            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, optionsBuilder.build());

            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            googleApiClient = builder.build();
        }
    }

    /**
     * Only Google services availability matters; loginType plays no part.
     */
    private boolean isServiceAvailable(Activity activity) {
        return SdkAvailability.isGoogleAvailable(activity);
    }

    /**
     * Only a non-null token is sent, as auth_code; the account is ignored.
     */
    @Override
    public ArrayList<RequestParam> buildAuthParams(String account, String token) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (token != null) {
            params.add(new StringParam("auth_code", token));
        }

        return params;
    }


    /**
     * Acts only on a connected client: it signs out of Google sign-in if that API is connected,
     * disconnects, and sets the client to null so the next initialize builds a new one. A client
     * that is not connected is kept.
     */
    @Override
    public void release() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (googleApiClient != null && googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                Auth.GoogleSignInApi.signOut(googleApiClient);
            }
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    /**
     * buildGoogleClient leaves an existing client untouched. The callback and activity are
     * overwritten every time and are used by later connection events.
     */
    public synchronized void initialize(Activity activity, LoginListener callback) {
        buildGoogleClient(activity);
        this.loginCallback = callback;
        this.activity = activity;
    }

    @Override
    public void login(Activity activity, boolean background, final LoginListener callback) {
        if (!isServiceAvailable(activity)) {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable
                    (activity);
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, code), callback);
            return;
        }

        uiCallback = new LoginEventAdapter() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The result code is recorded before parsing so that handleSignInResult can tell a
                // cancel from a failure, and the outcome goes to loginCallback. Codes 33 and 34
                // report LOGIN_CANCEL to this call's callback instead.
                if (requestCode == 32) {
                    synchronized (GoogleLogin.class) {
                        loginCancelled = (resultCode != Activity.RESULT_OK);
                        signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(signInResult, loginCallback);

                    }
                } else if (requestCode == 34
                        || requestCode == 33) {
                    notifyError(new LoginError(LoginError.Status.LOGIN_CANCEL), callback);
                }
            }

            @Override
            public void onPause() {
                // Disconnects without signing out or dropping the client.
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
            }
        };

        startConnect(activity, callback);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.GOOGLE;
    }

    /**
     * Public form of startConnect. A null callback means outcomes reach LoginResults with a null
     * listener.
     */
    public void connectSignIn(Activity activity, @Nullable LoginListener callback) {
        initialize(activity, callback);
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Makes sure a client exists, then calls release, which signs out and drops it only when it is
     * connected. Exceptions are printed and swallowed.
     */
    public void resetClient(Activity activity) {
        try {
            buildGoogleClient(activity);
            release();
        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }
    }

    //callback during GoogleApiClient.connect in GoogleApiClient.SIGN_IN_MODE_OPTIONAL
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The sign-in API's own result decides the outcome, and the log records whether that API
        // is connected. A missing result is replaced by one with code 17, which is not a success,
        // so the failure path runs.
        ConnectionResult connResult = googleApiClient.getConnectionResult(Auth.GOOGLE_SIGN_IN_API);
        Logger.log("QA", "auth:" + googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API));
        if (connResult == null) {
            connResult = new ConnectionResult(17);
        }
        // REFRESH stays silent; every other mode goes through handleConnected.
        if (LoginMode.REFRESH == loginType) {
            trySilentSignIn(connResult, loginCallback);
        } else {
            handleConnected(activity, connResult, loginCallback);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // REFRESH failures report the error code directly. Other modes may still launch the
        // sign-in intent.
        if (LoginMode.REFRESH == loginType) {
            int errorCode = result != null ? result.getErrorCode() : -1;
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, errorCode), loginCallback);
        } else {
            handleConnectionFailure(activity, result, loginCallback);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The suspension cause becomes the error code.
        notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, i), loginCallback);
    }

}
