/*
 * Base callback for login tasks that sorts error codes into outcomes. onError turns a verify
 * failure into an alert followed by a fresh guest login. Need-login codes go to onLoginError,
 * account-locked codes to onRoleError, and anything else to onFailure. Subclasses supply those
 * handlers along with onLoginSuccess and onSuccess, and the guest retry reports through the same
 * handlers.
 */
package com.netease.mpay.oversea.auth.task;

import android.app.Activity;

import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.callback.PageView;
import com.netease.mpay.oversea.widget.DialogHelper;

public abstract class LoginCallback<Data> implements Callback2<Data> {
    protected Activity activity;
    private String gameId;
    private LoginMode loginMode;

    protected LoginCallback(Activity activity, String gameId, LoginMode loginMode) {
        this.activity = activity;
        this.gameId = gameId;
        this.loginMode = loginMode;
    }

    /**
     * Starts a guest LoginTask, with the loading dialog, in the stored loginMode. Its PageView
     * sends the results back: onCodeResult re-enters onError, success goes to onLoginSuccess, and
     * both onFailure and onSuccess go to onLoginError.
     */
    private void showGuestLogin() {
        LoginTask loginTask = new LoginTask(activity, gameId,
                AuthParams.create(LoginType.GUEST, null, null, null, true, loginMode, null), true, new PageView() {
            @Override
            public void show() {

            }

            @Override
            public void onCodeResult(int errorCode, ErrorInfo error) {
                // Re-entering onError means a guest retry that fails verification again shows a
                // further dialog.
                onError(errorCode, error);
            }

            @Override
            public void onFailure(ErrorInfo error) {
                onLoginError(error);
            }

            @Override
            public void onStateChanged(String deviceId, UserInfo userInfo, boolean isNewAccount) {
                onLoginSuccess(deviceId, userInfo);
            }

            @Override
            public LoginMode getLoginMode() {
                return loginMode;
            }

            @Override
            public void onSuccess(ErrorInfo error) {
                onLoginError(error);
            }
        });
        loginTask.start();
    }

    @Override
    public void onError(int errorCode, ErrorInfo error) {
        // The checks run in this order, so a code that matches several of them takes the first
        // branch.
        if (SdkException.isVerifyFailed(errorCode)) {
            DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                @Override
                public void onComplete() {
                    // The guest login starts only after the user has completed the dialog.
                    showGuestLogin();
                }
            }).execute();
        } else if (SdkException.isNeedLogin(errorCode)) {
            onLoginError(error);
        } else if (SdkException.isAccountLocked(errorCode)) {
            onRoleError(error);
        } else {
            onFailure(errorCode, error);
        }
    }

    /**
     * Receives need-login errors and the failures of the guest retry.
     */
    public abstract void onLoginError(ErrorInfo errorInfo);

    /**
     * Called only after a successful guest retry.
     */
    public abstract void onLoginSuccess(String deviceId, UserInfo userInfo);

    /**
     * Receives every error code the other branches do not match.
     */
    public abstract void onFailure(int errorCode, ErrorInfo errorInfo);

    /**
     * Receives account-locked errors.
     */
    public abstract void onRoleError(ErrorInfo errorInfo);
}
