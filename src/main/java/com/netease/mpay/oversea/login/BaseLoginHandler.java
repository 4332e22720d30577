/*
 * Handles a minor-status response and turns each outcome into a result for LoginResultHandler and
 * for the callback stored in loginData. onSuccess routes on minorStatus. Statuses 0 to 3 go to the
 * subclass's onLoginSuccess with a page name, and 100 and 101 show an alert that ends in a cancel.
 * Any other status triggers refreshToken, which logs in again with the stored uid and token and
 * reports through the same finish methods. Each finish method dismisses the shared LoadingDialog
 * before handing over its result.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.minor.api.MinorStatusResult;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.callback.PageCallback;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public abstract class BaseLoginHandler implements Callback2<MinorStatusResult> {

    /**
     * This receives every final result: cancel, logout or login success.
     */
    protected LoginResultHandler router;
    protected TransmissionData.LoginData loginData;
    private Activity activity;

    public BaseLoginHandler(Activity context, LoginResultHandler router, TransmissionData.LoginData loginData) {
        this.router = router;
        this.loginData = loginData;
        this.activity = context;
    }

    private void showErrorDialog(final MinorStatusResult result, String title) {
        DialogHelper.AlertDialogs.simpleDialog(activity, result.alertMsg, title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the alert's button cancels the login with an ErrorInfo that
                        // carries the minor status and an empty message.
                        finishWithError(new ErrorInfo(result.minorStatus, ""));
                    }
                }).execute();
    }

    public void refreshToken() {
        // The stored login record supplies the uid and token sent with the refresh.
        LoginInfo loginInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
        ArrayList<RequestParam> spec = new ArrayList<>();
        spec.add(new StringParam("user_id", loginInfo.uid));
        spec.add(new StringParam("token", loginInfo.token));
        // account_type is added only when the stored type is known, and its code is sent as a
        // decimal string.
        if (loginInfo.loginType != com.netease.mpay.oversea.login.model.LoginType.UNKNOWN) {
            spec.add(new StringParam("account_type", "" + loginInfo.loginType.getCode()));
        }
        com.netease.mpay.oversea.auth.task.LoginTask task =
                new com.netease.mpay.oversea.auth.task.LoginTask(
                activity,
                SdkManager.getInstance().getGameId(),
                AuthParams.create(LoginType.TOKEN, null, null, null, true,
                        com.netease.mpay.oversea.common.LoginMode.REFRESH, spec),
                false,
                new PageCallback() {
                    @Override
                    public void onCodeResult(int errCode, ErrorInfo errInfo) {
                        // A code result goes through onError. Both onSuccess and onFailure end as
                        // a LogoutResult, and only onStateChanged produces a login success.
                        BaseLoginHandler.this.onError(errCode, errInfo);
                    }

                    @Override
                    public void onSuccess(ErrorInfo errInfo) {
                        BaseLoginHandler.this.finishWithResult(errInfo);
                    }

                    @Override
                    public void onStateChanged(String deviceId, UserInfo user, boolean isNewAccount) {
                        BaseLoginHandler.this.onAccountResult(deviceId, user);
                    }

                    @Override
                    public void onFailure(ErrorInfo errInfo) {
                        BaseLoginHandler.this.finishWithResult(errInfo);
                    }
                }
        );
        task.start();
    }

    @Override
    public void onError(int code, ErrorInfo errorInfo) {
        // Codes that call for a fresh login become a LogoutResult, and all other codes become a
        // CancelResult.
        if (SdkException.isNeedLogin(code)) {
            finishWithResult(errorInfo);
        } else {
            finishWithError(errorInfo);
        }
    }

    public void finishWithError(ErrorInfo errorInfo) {
        LoadingDialog.getInstance().dismiss();
        router.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, errorInfo), loginData.getCallback());
    }

    @Override
    public void onSuccess(MinorStatusResult result) {
        // 0-3 open a page, 100/101 show a dialog, anything else refreshes the token.
        switch (result.minorStatus) {
            // For example, status 2 gives PageFactory.pageName(2), which goes to onLoginSuccess.
            // The LoadingDialog stays visible, so implementations must dismiss it themselves.
            case 0:
            case 1:
            case 2:
            case 3:
                onLoginSuccess(PageFactory.pageName(result.minorStatus));
                break;
            case 100:
                // Statuses 100 and 101 differ only in the label string passed to the alert, which
                // shows the server's alertMsg.
                showErrorDialog(result, activity.getString(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__lvu_exit)));
                break;
            case 101:
                showErrorDialog(result, activity.getString(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__lvu_continue)));
                break;
            // Any other status, such as 4 or a negative value, triggers a token refresh instead of
            // a page change.
            default:
                refreshToken();
                break;
        }
    }

    public abstract void onLoginSuccess(String pageName);

    public void onAccountResult(String deviceId, UserInfo user) {
        LoadingDialog.getInstance().dismiss();
        // The device id and user from the refreshed login are passed on as a login success.
        router.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, deviceId, user), loginData.getCallback());
    }

    public void finishWithResult(ErrorInfo errorInfo) {
        LoadingDialog.getInstance().dismiss();
        // This ends the flow with a LogoutResult and not a cancel, so callers can tell a session
        // that must log in again apart from a user cancel.
        router.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, errorInfo), loginData.getCallback());
    }
}
