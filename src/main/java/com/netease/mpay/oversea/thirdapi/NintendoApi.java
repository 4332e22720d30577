/*
 * Logs in to the Nintendo channel through LoginRedirectActivity's browser flow and passes the
 * returned login code on as the user id, with no token. The game id is read once from SdkManager
 * when the provider is built, and buildAuthParams later sends the code as login_code together with
 * the Nintendo account type.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public final class NintendoApi extends BaseLoginProvider {
    private String gameId;

    public NintendoApi() {
        gameId = SdkManager.getInstance().getGameId();
    }

    /**
     * Reports the code in the uid slot with a null token; an empty code fails without a message.
     */
    private void loginWithCode(String code, LoginListener listener) {
        if (!TextUtils.isEmpty(code)) {
            LoginResults.notifySuccess(code, null, listener);
        } else {
            failLogin(null, listener);
        }
    }

    private void failLogin(String msg, LoginListener listener) {
        LoginError error = new LoginError(LoginError.Status.LOGIN_FAILED);
        if (!TextUtils.isEmpty(msg)) {
            error.setErrorMessage(msg);
        }
        LoginResults.notifyFailure(error, listener);
    }

    @Override
    public ArrayList<RequestParam> buildAuthParams(String uid, String auth) {
        ArrayList<RequestParam> params = new ArrayList<>();
        // uid here is the login code loginWithCode reported; a null one is left out, while
        // account_type is always added.
        if (uid != null)
            params.add(new StringParam("login_code", uid));
        params.add(new StringParam("account_type", "" + LoginType.NINTENDO.getCode()));
        return params;
    }

    @Override
    public void release() {

    }

    @Override
    public void login(Activity activity, boolean fullScreenMode, final LoginListener listener) {
        // Bad input fails at once, still passing the listener, which may itself be null here.
        if (activity == null || activity.isFinishing() || listener == null) {
            failLogin(null, listener);
            return;
        }

        final LoginRedirectActivity.Launcher launcher = new LoginRedirectActivity.Launcher();
        // If a redirect login is already pending, start returns without registering this callback,
        // and this listener gets no result from it.
        launcher.start(activity, gameId, new LoginRedirectActivity.Callback2() {
            @Override
            public void onSuccess(String code) {
                if (TextUtils.isEmpty(code)) {
                    failLogin(null, listener);
                } else {
                    loginWithCode(code, listener);
                }
            }

            @Override
            public void onFailure(String msg) {
                failLogin(msg, listener);
            }
        });
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.NINTENDO;
    }
}
