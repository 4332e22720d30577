/*
 * Runs Google sign-in and turns its results into login requests or error reports. The third-party
 * client from createThirdApi obtains a token, startLogin exchanges it for an account through
 * LoginTask, and failures become codes and messages for the LoginResultHandler. createThirdApi
 * picks the Google Games client when the session is limited to it, and the regular Google client
 * otherwise. In the non-API flow, three failure codes get their own text; for two of them a dialog
 * first offers to open the Google Play services settings or its store page, and the code is
 * reported once the user presses a button. Inherited state such as useApiLogin, isBindFlow,
 * lastAccount and thirdApi decides which request parameters are sent.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMessage;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.GoogleGamesLogin;
import com.netease.mpay.oversea.thirdapi.GoogleLogin;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.thirdapi.ThirdPartyLogin;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

public class GoogleLoginHandler extends LoginController {
    public GoogleLoginHandler(Activity activity, TransmissionData.LoginData loginData, LoginResultHandler uiHandler) {
        super(activity, LoginType.GOOGLE, loginData, uiHandler);
    }

    /**
     * Both buttons end by reporting error.code with the message set to null. OK first tries to
     * open the system app-details screen for com.google.android.gms with request code 33.
     */
    private void showGoogleSettingsDialog(final ErrorInfo error) {
        showDialog(error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.google.android.gms"));
                    activity.startActivityForResult(intent, 33);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    error.message = null;
                    uiHandler.onCodeResult(error.code, error);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                error.message = null;
                uiHandler.onCodeResult(error.code, error);
            }
        });
    }

    /**
     * Works like the settings dialog, but OK opens the store page for com.google.android.gms
     * through a market: URI with request code 34. A device with no store app still gets the error
     * reported from the finally block.
     */
    private void showMarketDialog(final ErrorInfo error) {
        showDialog(error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                    activity.startActivityForResult(intent, 34);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    error.message = null;
                    uiHandler.onCodeResult(error.code, error);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                error.message = null;
                uiHandler.onCodeResult(error.code, error);
            }
        });
    }

    /**
     * errorInfo.message is the dialog's only text, so callers must set it before calling this
     * method.
     */
    private void showDialog(ErrorInfo errorInfo, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        String okText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
        DialogHelper.AlertDialogs.dialog(activity, errorInfo.message, okText, okListener, cancelText, cancelListener).execute();
    }

    @Override
    protected void handleApiLoginFailed(LoginError loginError) {
        // errorInfo carries the text shown to the user and errorCode carries the mapped value for
        // the handler; the branches below may replace the text.
        ErrorInfo errorInfo = buildApiError(loginError);
        int errorCode = GoogleLogin.mapErrorCode(loginError);
        // Special texts apply only to a failed sign-in, not a cancelled one, outside the API flow
        // and outside the REFRESH and QUERY modes. Every other case reports the mapped code as
        // built. For example, a cancel from handleApiLoginCancel skips this block and goes
        // straight to onCodeResult.
        if (!useApiLogin && LoginError.Status.LOGIN_FAILED == loginError.status) {
            if (!com.netease.mpay.oversea.common.LoginMode.REFRESH.equals(loginData.loginType) && !com.netease.mpay.oversea.common.LoginMode.QUERY.equals(loginData.loginType)) {
                // LoginMessage receives the raw code from the error, while errorCode holds the
                // mapped value.
                Integer loginErrorCode = loginError.code;
                // 10007 only swaps the text and falls through to the report below. 10009 and 10008
                // return early because their dialogs report the result after a button is pressed.
                if (errorCode == 10007) {
                    errorInfo.message = new LoginMessage.Builder(SdkManager.getInstance().getGameId()).setTextRes(activity, R.string.netease_mpay_oversea__login_google_unsupported).setCode(activity, loginErrorCode).build().getMessage();
                } else if (errorCode == 10009) {
                    errorInfo.message = new LoginMessage.Builder(SdkManager.getInstance().getGameId()).setTextRes(activity, R.string.netease_mpay_oversea__login_google_service_disabled).setCode(activity, loginErrorCode).build().getMessage();
                    showGoogleSettingsDialog(errorInfo);
                    return;
                } else if (errorCode == 10008) {
                    errorInfo.message = new LoginMessage.Builder(SdkManager.getInstance().getGameId()).setTextRes(activity, R.string.netease_mpay_oversea__login_google_service_need_update).setCode(activity, loginErrorCode).build().getMessage();
                    showMarketDialog(errorInfo);
                    return;
                }
            }
        }
        uiHandler.onCodeResult(errorCode, errorInfo);
    }

    @Override
    protected void startLogin(String idToken, String accessToken) {
        ArrayList<RequestParam> otherParams = new ArrayList<RequestParam>();
        // The access token is sent as the auth_code request parameter.
        otherParams.add(new StringParam("auth_code", accessToken));

        LoginTask task;
        if (useApiLogin) {
            // API flow: the type is fixed to GOOGLE with no associated uid or token. The account
            // hint is the quick-login account, else the last account's uid, else null.
            AuthParams authParams = AuthParams.create(LoginType.GOOGLE, null, null, com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginData.loginType)
                            ? loginData.account : lastAccount != null ? lastAccount.uid : null
                    , false, uiHandler.getLoginMode(), otherParams);
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(), authParams, true, uiHandler);
        } else {
            String assocAccount = null;
            String assocToken = null;
            // In a bind flow, the associated uid and token come from the quick-login store for
            // quick logins and from lastAccount otherwise. Outside a bind flow both stay null.
            if (isBindFlow) {
                if (com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginData.loginType)) {
                    // find can return null for an unknown account, which leaves both associated
                    // values null.
                    AccountResult accountResult = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
                    assocAccount = accountResult != null ? accountResult.uid : null;
                    assocToken = accountResult != null ? accountResult.token : null;
                } else {
                    if (lastAccount != null) {
                        assocAccount = lastAccount.uid;
                        assocToken = lastAccount.token;
                    }
                }
            }
            // Non-API flow: the type comes from thirdApi.getPlatform() rather than the fixed
            // GOOGLE, and true is passed where the API flow passes false.
            AuthParams authParams = AuthParams.create(thirdApi.getPlatform(), assocAccount, assocToken, com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginData.loginType)
                                    ? loginData.account : lastAccount != null ? lastAccount.uid : null
                            , true, uiHandler.getLoginMode(), otherParams);
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(), authParams, true, uiHandler);
        }
        task.start();
    }

    @Override
    protected boolean isLoginMode() {
        return false;
    }

    @Override
    protected ThirdPartyLogin createThirdApi() {
        // The session's games-only flag selects GoogleGamesLogin, otherwise GoogleLogin; both
        // receive the current login mode.
        if (SdkManager.getSession().isGoogleGamesOnly()) {
            return new GoogleGamesLogin(loginData.loginType);
        } else {
            return new GoogleLogin(loginData.loginType);
        }
    }

    @Override
    public void handleApiLoginCancel() {
        // A cancel goes through the failure path with LOGIN_CANCEL status. That status is not
        // LOGIN_FAILED, so no dialog is shown and only the mapped code is reported.
        handleApiLoginFailed(new LoginError(LoginError.Status.LOGIN_CANCEL));
    }
}
