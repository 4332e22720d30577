/*
 * Signs in with LINE and passes the access token to the login pipeline. A background login first
 * tries the token the LINE SDK already holds; if reading it throws, it falls back to the
 * interactive flow. The interactive flow starts the LINE login activity with request code 91 and
 * handles the result in the installed UI callback. Success needs a non-empty token, while the
 * profile user id is optional and may be null. buildAuthParams sends the token together with a
 * fixed line_ver marker.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class LineLogin extends BaseLoginProvider {
    /**
     * Always reports a plain LOGIN_FAILED with no error code.
     */
    private void notifyFailure(final LoginListener listener) {
        LoginResults.notifyFailure(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
    }

    /**
     * An empty or null token is a failure. A null uid still succeeds.
     */
    private void handleToken(String account, String token, final LoginListener listener) {
        if (!TextUtils.isEmpty(token)) {
            LoginResults.notifySuccess(account, token, listener);
        } else {
            notifyFailure(listener);
        }
    }

    @Override
    public ArrayList<RequestParam> buildAuthParams(String account, String token) {
        // line_ver is always sent; access_token is sent only when the token is non-null.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        // line sdk 2.1
        params.add(new StringParam("line_ver", "v2.1"));

        if (token != null) {
            params.add(new StringParam("access_token", token));
        }

        return params;
    }

    @Override
    public void release() {
    }

    /**
     * Reads the stored profile id and token without any UI. Any exception, such as a token
     * response with no data, is swallowed and reported as a failure, and handleToken also fails an
     * empty token.
     */
    public void loginWithSavedToken(Activity activity, @Nullable LoginListener listener) {
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(activity.getApplicationContext(),
                SdkAvailability.getLineChannelId(activity));
        LineApiClient lineApiClient = apiClientBuilder.build();
        if (lineApiClient != null) {
            try {
                String uid = null;
                if (null != lineApiClient.getProfile() && lineApiClient.getProfile().getResponseData() != null)
                    uid = lineApiClient.getProfile().getResponseData().getUserId();
                String token = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                handleToken(uid, token, listener);
                return;
            } catch (Exception e) {
                // ignore
            }
        }
        notifyFailure(listener);
    }

    @Override
    public void login(final Activity activity, boolean background, final LoginListener listener) {
        // In background mode a non-empty stored token succeeds without UI, and nothing is reported
        // when the listener is null. An empty token fails. An exception leaves error false, so
        // control falls through to the interactive login below.
        if (background) {
            boolean error = false;
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(activity.getApplicationContext(), SdkAvailability.getLineChannelId(activity));
            LineApiClient lineApiClient = apiClientBuilder.build();
            String uid = null;
            try {
                if (null != lineApiClient.getProfile() && lineApiClient.getProfile().getResponseData() != null)
                    uid = lineApiClient.getProfile().getResponseData().getUserId();
                String token = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                if (!TextUtils.isEmpty(token)) {
                    Logger.log("QA", "uid=" + uid);
                    if (listener != null) {
                        listener.onLoginSuccess(uid, token);
                    }
                    return;
                } else {
                    error = true;
                }
            } catch (Exception e) {
            }
            if (error) {
                notifyFailure(listener);
                return;
            }
        }

        // Only request code 91 is handled. A successful response with a readable token goes to
        // handleToken. A null result, another response code, or an exception while reading the
        // credential reports a failure.
        uiCallback = new LoginEventAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 91) {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    if (result != null && LineApiResponseCode.SUCCESS == result.getResponseCode()) {
                        try {
                            String token = result.getLineCredential().getAccessToken()
                                    .getTokenString();
                            String uid = null;
                            if (result.getLineProfile() != null)
                                uid = result.getLineProfile().getUserId();
                            handleToken(uid, token, listener);
                            return;
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    notifyFailure(listener);
                }
            }
        };

        // Asks for the PROFILE scope only. If the intent cannot be built or started, the failure
        // is reported immediately.
        try {
            Intent intent = null;
            LineAuthenticationParams authenticationParams = new LineAuthenticationParams.Builder()
                    .scopes(Arrays.asList(Scope.PROFILE))
                    .build();
            intent = LineLoginApi.getLoginIntent(activity, SdkAvailability.getLineChannelId(activity), authenticationParams);
            activity.startActivityForResult(intent, 91);
        } catch (Exception e) {
            notifyFailure(listener);
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.LINE;
    }
}
