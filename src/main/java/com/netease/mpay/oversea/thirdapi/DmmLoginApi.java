/*
 * Handles DMM login. The constructor copies the session's DMM session id. login installs a
 * uiCallback that turns the activity result of DMMLoginActivity into success or failure on the
 * listener, and the server auth parameters carry only the token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

import java.util.ArrayList;

public class DmmLoginApi extends BaseLoginProvider {
    private String sessionId;
    private boolean loggedIn;

    public DmmLoginApi() {
        super();
        sessionId = SdkManager.getSession().getSessionId();
        loggedIn = false;
    }

    /**
     * expectedUserId is ignored. A null token gives an empty list, and a token t gives the single
     * entry dmm_token=t.
     */
    @Override
    public ArrayList<RequestParam> buildAuthParams(final String expectedUserId,
                                                   final String accessToken) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();

        if (accessToken != null) {
            params.add(new StringParam("dmm_token", accessToken));
        }
        return params;
    }

    @Override
    public void release() {
        DmmOlgId.getInstance().logout();
    }

    @Override
    public void login(final Activity activity, final boolean autoLogin, final LoginListener listener) {

        // uiCallback is assigned before DMMLoginActivity is started. Result codes other than
        // RESULT_OK and RESULT_CANCELED fall through the switch and leave the listener uncalled.
        uiCallback = new LoginEventAdapter() {
            @Override
            public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        onTokenResult(DMMLoginActivity.getLoginToken(data), listener);
                        break;
                    case Activity.RESULT_CANCELED:
                        onLoginError(DMMLoginActivity.getErrorMsg(data), listener);
                        break;
                }
            }

        };
        DMMLoginActivity.login(activity, autoLogin, listener);
    }

    /**
     * A null or empty token is reported as LOGIN_FAILED with a null message. On success the user
     * id is passed as an empty string because DMM auth relies on the token alone.
     */
    private void onTokenResult(final String token, final LoginListener listener) {
        if (!TextUtils.isEmpty(token)) {
            LoginResults.notifySuccess("", token, listener);
        } else {
            onLoginError(null, listener);
        }
    }

    private void onLoginError(String errorMessage, LoginListener listener) {
        LoginResults.notifyFailure(new LoginError(LoginError.Status.LOGIN_FAILED).setErrorMessage(errorMessage), listener);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.DMM;
    }
}
