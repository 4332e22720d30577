/*
 * Signs a player in to Google through a GoogleApiClient that carries both the Play Games API and
 * Google sign-in, and passes the server auth code to the login pipeline. login checks that the
 * services are available, installs a UI callback for activity results, and then initializes and
 * connects the client. onConnected or onConnectionFailed branches on the fixed loginType: REFRESH
 * tries a silent sign-in, and every other mode launches the sign-in intent with request code 32.
 * That intent's result returns through onActivityResult to handleSignInResult, which reports
 * through LoginResults. The client, the stored activity and loginCallback are shared across these
 * steps, so initialize must run before connect.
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
import com.google.android.gms.games.Games;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GoogleGamesLogin extends BaseLoginProvider implements GoogleApiClient
        .ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Fixed at construction. It decides whether the connection callbacks take the silent REFRESH
     * path and whether the first connect forces a sign-out.
     */
    LoginMode loginType;

    /**
     * Built lazily by initialize. release sets it back to null when it was connected, so the next
     * initialize builds a new one.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Set by initialize. The connection callbacks and the request-code 32 result report here,
     * because they have no callback of their own.
     */
    private LoginListener loginCallback;
    /**
     * Cleared after the first forced sign-out, so the reset in handleConnected happens at most
     * once per instance.
     */
    private boolean firstLogin = true;

    private Activity activity;
    private GoogleSignInResult signInResult;

    public GoogleGamesLogin(LoginMode loginType){
        this.loginType = loginType;
    }

    private void startSignInActivity(Activity activity, int reqCode) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, reqCode);
    }

    /**
     * A successful connection launches the sign-in intent with the activity stored by initialize;
     * a failed one goes to handleConnectionFailure. On the first call in SWITCH_ACCOUNT,
     * LOGIN_BIND or BIND_USER mode, the connected client is signed out and dropped and a fresh one
     * is built. The sign-in intent is then created from that new client.
     */
    private void handleConnected(Activity activity, ConnectionResult connectionResult,
                                 final LoginListener callback) {
        if (connectionResult.isSuccess()) {
            boolean needSwitch = (LoginMode.SWITCH_ACCOUNT == loginType ||
                    LoginMode.LOGIN_BIND == loginType || LoginMode.BIND_USER == loginType);

            if (firstLogin && needSwitch) {// google connect 提示前，切换账号调用一下reset
                release();
                initialize(this.activity, callback);
                firstLogin = false;
            }


            startSignInActivity(this.activity, 32);
        } else {
            handleConnectionFailure(activity, connectionResult, callback);
        }

    }

    /**
     * Success needs a successful result with an account and a non-empty server auth code; the
     * account id and the code go to notifySuccess. An empty code fails with code 21. An
     * unsuccessful or null result fails with the status code, or with -1 when the result or its
     * status is null.
     */
    private void handleSignInResult(GoogleSignInResult result, final LoginListener callback) {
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
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, errCode), callback);
        }
    }

    /**
     * Used in REFRESH mode to sign in without UI. A null or unsuccessful connection result fails
     * at once with its error code, or with -1 when it is null.
     */
    private void trySilentSignIn(ConnectionResult connectionResult, final LoginListener callback) {
        int errCode = connectionResult != null ? connectionResult.getErrorCode() : -1;
        if (connectionResult != null && connectionResult.isSuccess()) {
            OptionalPendingResult pendingResult = Auth.GoogleSignInApi.silentSignIn
                    (googleApiClient);
            // A pending result that has already finished is handled synchronously on this thread.
            // Otherwise the callback waits up to 5 seconds.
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
     * A result with a resolution is not resolved directly: the sign-in intent with request code 32
     * is started instead, and its outcome arrives through onActivityResult. Without a resolution,
     * the error code (or -1 for null) is reported as LOGIN_FAILED.
     */
    private void handleConnectionFailure(Activity activity, @NonNull ConnectionResult result,
                                         final LoginListener callback) {
        int errCode = result != null ? result.getErrorCode() : -1;
        Logger.log("QA:error code:" + errCode);
        if (result != null && result.hasResolution()) {
            startSignInActivity(activity, 32);
        } else {
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, errCode), callback);
        }

    }

    /**
     * initialize must come first because it builds googleApiClient when absent. connect then
     * answers through onConnected or onConnectionFailed.
     */
    private void startConnect(Activity activity, LoginListener callback) {
        initialize(activity, callback);
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Google services must be available, but Play Games must be installed only in QUERY mode. For
     * example, with Play Games missing, QUERY returns false and any other mode returns true.
     */
    private boolean isServiceAvailable(Activity activity) {
        if (!SdkAvailability.isGoogleAvailable(activity)) {
            return false;
        }
        return SdkAvailability.isPlayGamesInstalled(activity)
                || LoginMode.QUERY != loginType;
    }

    /**
     * The account is not sent. Only a non-null token becomes auth_code, so a null token gives an
     * empty list.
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
     * Acts only on a connected client. The Games sign-out runs only when the session is
     * Google-Games-only and the Games API is connected, and the Google sign-out runs only when
     * that API is connected. The client is then disconnected and set to null. A client that is not
     * connected is left in place and reused by initialize.
     */
    @Override
    public void release() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (googleApiClient != null && SdkManager.getSession().isGoogleGamesOnly() &&
                    googleApiClient.hasConnectedApi(Games.API)) {
                Games.signOut(googleApiClient);
            }
            if (googleApiClient != null && googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                Auth.GoogleSignInApi.signOut(googleApiClient);
            }
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }


    /**
     * An existing client is reused, so a different activity on a later call does not rebuild it.
     * The callback and activity are overwritten every time and become the targets of later
     * connection events.
     */
    public synchronized void initialize(Activity activity, LoginListener callback) {
        if (googleApiClient == null) {
            googleApiClient = buildGamesClient(activity);
        }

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

        // Replaces any earlier uiCallback with one bound to this attempt's callback.
        uiCallback = new LoginEventAdapter() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Code 32 is the one startSignInActivity uses, and its outcome goes to the
                // loginCallback stored by initialize. Codes 33 and 34 report LOGIN_CANCEL to this
                // call's callback instead.
                if (requestCode == 32) {
                    synchronized (GoogleGamesLogin.class) {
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
                // Disconnects but keeps the client object, so a later release finds it not
                // connected and skips the sign-out.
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
     * Public form of startConnect. With a null callback, outcomes are passed to LoginResults with
     * a null listener.
     */
    public void connectSignIn(Activity activity, @Nullable LoginListener callback) {
        initialize(activity, callback);
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * The client carries the Games API and Google sign-in built from the games defaults. Sign-in
     * requests a server auth code for the web client id and the profile, and requests the email
     * only when that permission is authorized. Registering this object as both listeners routes
     * connect outcomes to onConnected and onConnectionFailed.
     */
    public GoogleApiClient buildGamesClient(Activity activity) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                .addApi(Games.API);

        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder
                (GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(SdkAvailability.getWebClientId(activity))
                .requestProfile();

        if (ThirdPartyPermissions.isGoogleEmailAuthorized()) {
            optionsBuilder.requestEmail();
        }
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, optionsBuilder.build());

        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        return builder.build();
    }

    /**
     * Makes sure a client exists, then calls release, which signs out and drops it only if it is
     * connected. Any exception is printed and ignored.
     */
    public void resetClient(Activity activity) {
        try {
            if (googleApiClient == null) {
                googleApiClient = buildGamesClient(activity);
            }
            release();
        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }
    }

    //callback during GoogleApiClient.connect in GoogleApiClient.SIGN_IN_MODE_OPTIONAL
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The Games API's own result decides the outcome, not the overall connection. When there
        // is none, a result with code 17 is substituted; it is not a success, so the failure
        // branches run.
        ConnectionResult connResult = googleApiClient.getConnectionResult(Games.API);
        if (connResult == null) {
            connResult = new ConnectionResult(17);
        }
        // REFRESH never shows UI; every other mode goes through handleConnected.
        if (LoginMode.REFRESH == loginType) {
            trySilentSignIn(connResult, loginCallback);
        } else {
            handleConnected(activity, connResult, loginCallback);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // In REFRESH mode the error code is reported directly. Other modes may still launch the
        // sign-in intent through handleConnectionFailure.
        if (LoginMode.REFRESH == loginType) {
            int errorCode = result != null ? result.getErrorCode() : -1;
            notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, errorCode), loginCallback);
        } else {
            handleConnectionFailure(activity, result, loginCallback);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The suspension cause is passed through as the error code.
        notifyError(new LoginError(LoginError.Status.LOGIN_FAILED, i), loginCallback);
    }

}
