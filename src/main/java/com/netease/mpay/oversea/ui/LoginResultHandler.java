/*
 * Turns the outcome of a login flow into MpayLoginCallback calls and an activity result. Flows
 * pack their outcome into one of the LoginResult2 subclasses. finishWithResult stores that object
 * in an intent under the RESULT key, with the type's ordinal as result code, and getResult reads
 * it back, so handleResultIntent can process a result returned by another activity. handleResult
 * dispatches by type: success may first open a guest-bind dialog or another page, cancel and
 * logout go through dialogs and error-code mapping, and close-view rebuilds the stored user. Most
 * paths finish the host activity before or after notifying the callback.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayActivityStub;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.account.request.SignedUrlRequest;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginResultHandler {
    protected Activity activity;

    /**
     * When built from UserInfo, message carries the uid, nickname carries user.token, token
     * carries accessToken, realName carries securityEmail, bindStatus carries guestBindNotice and
     * resultCode carries minorStatus. handleLoginSuccess reads them back in that same arrangement.
     */
    public static class LoginSuccessResult extends LoginResult2 {
        public final String account;
        public final String nickname;
        public final String token;
        public final String realName;
        public final ArrayList<LoginType> loginTypes;
        public final LoginType authLoginType;
        public final int bindStatus;
        public final int resultCode;

        public LoginSuccessResult(com.netease.mpay.oversea.common.LoginMode loginType, String account, UserInfo user) {
            this(loginType, account, user.uid, user.token, user.currentLoginType, user.accessToken, user.securityEmail, user.loginTypes, user.guestBindNotice, user.minorStatus);
        }

        public LoginSuccessResult(com.netease.mpay.oversea.common.LoginMode loginType, String account, String message, String nickname, LoginType authLoginType, String accessToken, String realName, ArrayList<LoginType> loginTypes, int bindStatus, int resultCode) {
            super(ResultType.LOGIN_SUCCESS, loginType, message);
            this.account = account;
            this.nickname = nickname;
            this.token = accessToken;
            this.realName = realName;
            this.loginTypes = loginTypes;
            // A null type becomes UNKNOWN, so handleLoginSuccess can call getOriginalCode without
            // a null check.
            this.authLoginType = authLoginType == null ? LoginType.UNKNOWN : authLoginType;
            this.bindStatus = bindStatus;
            this.resultCode = resultCode;
        }
    }

    public static class CloseViewResult extends LoginResult2 {
        /**
         * True only for a close started by the user; in that case handleCloseView passes the
         * stored user instead of null.
         */
        public boolean finishedByUser = false;

        public CloseViewResult() {
            super(ResultType.CLOSE_VIEW, null);
        }

        public CloseViewResult(boolean finishedByUser) {
            this();
            this.finishedByUser = finishedByUser;
        }
    }

    public static class CancelResult extends ErrorResult {
        public CancelResult(com.netease.mpay.oversea.common.LoginMode loginType) {
            // The default cancel uses code 10003 with an empty message. mapErrorCode turns that
            // code into 1000, and handleFailure replaces the empty text with the localized cancel
            // string.
            this(loginType, new ErrorInfo(10003, ""));
        }

        public CancelResult(com.netease.mpay.oversea.common.LoginMode loginType, ErrorInfo error) {
            super(null, ResultType.CANCEL, loginType, error);
        }
    }

    public static class LogoutResult extends ErrorResult {
        /**
         * Set only by the four-argument constructor; handleFailure reads error.code, not this
         * field.
         */
        public int errorCode;

        public LogoutResult(int errorCode, String msg, com.netease.mpay.oversea.common.LoginMode loginType, ErrorInfo extra) {
            super(msg, ResultType.LOGOUT, loginType, extra);
            this.errorCode = errorCode;
        }

        public LogoutResult(com.netease.mpay.oversea.common.LoginMode loginType, ErrorInfo extra) {
            super(null, ResultType.LOGOUT, loginType, extra);
        }
    }

    public static class ErrorResult extends LoginResult2 {
        public ErrorInfo error;
        /**
         * When true, handleCancelResult skips the error dialog and goes straight to handleFailure.
         */
        private boolean handled;

        ErrorResult(String message, ResultType resultType, com.netease.mpay.oversea.common.LoginMode loginType, ErrorInfo error) {
            super(resultType, loginType, message);
            this.error = error;
            this.handled = false;
        }
    }

    /**
     * Base of every result. It is Serializable so the whole object can travel in an intent extra
     * between activities.
     */
    public static class LoginResult2 implements Serializable {
        public ResultType type;
        public com.netease.mpay.oversea.common.LoginMode loginType;
        public String message;

        LoginResult2(ResultType resultType, com.netease.mpay.oversea.common.LoginMode loginType) {
            this(resultType, loginType, null);
        }

        LoginResult2(ResultType resultType, com.netease.mpay.oversea.common.LoginMode loginType, String message) {
            this.type = resultType;
            this.loginType = loginType;
            this.message = message;
        }
    }

    /**
     * The order matters because finishWithResult sends the ordinal as the activity result code:
     * CANCEL is 0, LOGIN_SUCCESS 1, LOGOUT 2 and CLOSE_VIEW 3.
     */
    public enum ResultType {
        CANCEL, LOGIN_SUCCESS, LOGOUT, CLOSE_VIEW
    }

    /**
     * RESULT's name is the extra key used by both finishWithResult and getResult.
     */
    private enum ResultKey {
        RESULT
    }

    public LoginResultHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps internal codes to the codes passed to onFailure. 101 becomes 1008 and 100 becomes 1007;
     * both are checked before the rule that lets other codes below 10000 pass through. Codes of
     * 10000 and above fall into groups: for example, 10004 gives 1001, 10008 gives 1003, and an
     * unlisted 10013 gives 1005.
     */
    private int mapErrorCode(int code) {
        if (code == 101) {
            return 1008;
        }
        if (code == 100) {
            return 1007;
        }
        if (code < 10000) {
            return code;
        }
        switch (code) {
            case 10010:
            case 10003:
                return 1000;
            case 10002:
            case 10005:
            case 10001:
            case 10011:
            case 10012:
                return 1002;
            case 10004:
                return 1001;
            case 10006:
            case 10007:
            case 10008:
            case 10009:
                return 1003;
            default:
                return 1005;
        }
    }

    private void handleCloseView(CloseViewResult result, MpayLoginCallback callback) {
        User user = null;
        // For a close started by the user, permission requests are switched off and the stored
        // login plus the device id become the User. A missing token, uid or device id gives a null
        // user instead.
        if (result.finishedByUser) {
            SdkManager.getInstance().setEnableRequestPermission(false);
            String gameId = SdkManager.getInstance().getGameId();
            LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
            AuthInfo authInfo = new AccountDatabase(activity, gameId).getDevice().getDeviceInfo();
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.token) || TextUtils.isEmpty(loginInfo.uid) || authInfo == null || TextUtils.isEmpty(authInfo.deviceId)) {
                finishWithResult(result);
                callback.onDialogFinish(null);
                return;
            }
            // The User gets loginToken as its token; token is only checked for being present.
            user = new User(loginInfo.uid, loginInfo.loginToken, loginInfo.loginType.getOriginalCode(), authInfo.deviceId, loginInfo.securityEmail, LoginType.toIntArray(loginInfo.loginTypes));
        }
        finishWithResult(result);
        callback.onDialogFinish(user);
    }

    /**
     * Three paths. A handled result goes straight to handleFailure. Inside MpayActivityStub or
     * MpayActivity, the configured error dialog is shown first and handleFailure runs when it
     * completes. In any other activity, the raw code (10003 by default) goes to onFailure without
     * mapErrorCode, and nothing is finished.
     */
    private void handleCancelResult(final ErrorResult result, final MpayLoginCallback callback) {
        if (result != null && result.handled) {
            handleFailure(result, callback);
        } else if (activity instanceof MpayActivityStub || activity instanceof MpayActivity) {
            // A null result still gets a dialog, built from an empty ErrorInfo.
            DialogHelper.AlertDialogs.fromConfig(activity, result != null ? result.error : new ErrorInfo(), new DialogHelper.DialogCallback() {
                @Override
                public void onComplete() {
                    if (callback != null) {
                        handleFailure(result, callback);
                    }
                }
            }).execute();
        } else {
            int errorShortCode = 10003;
            String errorMessage = null;
            if (result != null && result.error != null) {
                errorShortCode = result.error.code;
                errorMessage = result.error.message;
            }
            if (callback != null) {
                callback.onFailure(errorShortCode, errorMessage);
            }
        }
    }

    private void finishWithLogin(LoginSuccessResult result) {
        finishWithResult(result);
    }

    /**
     * Allows later auto-login and reports a User built from uid, access token, type code, account
     * and security email. It does not finish the activity, so callers run finishWithLogin first.
     */
    private void handleLoginSuccess(LoginSuccessResult result, MpayLoginCallback callback) {
        SdkManager.getSession().canAutoLogin.set(true);
        User user = new User(result.message, result.token, result.authLoginType.getOriginalCode(), result.account, result.realName, LoginType.toIntArray(result.loginTypes));
        if (callback != null) {
            callback.onLoginSuccess(user);
        }
    }

    /**
     * enforced changes the cancel text and makes declining end the login instead of completing it.
     * For quick logins under enforcement, declining or failing to bind returns without any
     * callback or finish.
     */
    private void showGuestBindDialog(final boolean enforced, final LoginSuccessResult loginResult, final MpayLoginCallback callback) {
        String btnText = activity.getString(R.string.netease_mpay_oversea__go_bind);
        String btnTextCancel = activity.getString(enforced ? R.string.netease_mpay_oversea__confirm_cancel : R.string.netease_mpay_oversea__login_guest_bind_tips_ignore);
        final String tipText = activity.getString(enforced ? R.string.netease_mpay_oversea__login_guest_bind_tips_enforced : R.string.netease_mpay_oversea__login_guest_bind_tips);

        DialogHelper.AlertDialogs.dialog(activity, tipText, btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quick logins open the bind page in QUICK_LOGIN_BIND mode and pass the uid held
                // in message. Other modes keep their own mode and pass the tip text.
                ActivityLauncher.launchBindPage(activity, new TransmissionData.LoginData(com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType) ? com.netease.mpay.oversea.common.LoginMode.QUICK_LOGIN_BIND : loginResult.loginType, com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType) ? loginResult.message : tipText, new MpayLoginCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        if (callback != null) {
                            callback.onLoginSuccess(user);
                        }
                        SdkManager.getSession().canAutoLogin.set(true);
                        startVerifyWeb();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed bind ends the login only when binding is enforced; otherwise
                        // the original login is reported as a success.
                        if (enforced) {
                            if (com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType)) {
                                return;
                            }
                            if (callback != null) {
                                callback.onFailure(code, msg);
                            }
                            finish();
                        } else {
                            startVerifyWeb();
                            finishWithLogin(loginResult);
                            handleLoginSuccess(loginResult, callback);
                        }
                    }

                    @Override
                    public void onUserLogout() {
                        if (enforced && com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType)) {
                            return;
                        }
                        finish();
                        if (callback != null) {
                            callback.onUserLogout();
                        }
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        // A null user means the bind page closed without a result. Optional
                        // binding falls back to the original login, while enforced binding fails
                        // with code 1000 and the tip text.
                        if (user == null) {
                            if (!enforced) {
                                startVerifyWeb();
                                finishWithLogin(loginResult);
                                handleLoginSuccess(loginResult, callback);
                                return;
                            } else {
                                if (com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType)) {
                                    return;
                                }
                                if (callback != null) {
                                    callback.onFailure(1000, tipText);
                                }
                            }
                        } else if (enforced && user.loginType == LoginType.UNKNOWN.getOriginalCode()) {
                            if (com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType)) {
                                return;
                            }
                            if (callback != null) {
                                callback.onFailure(1000, tipText);
                            }
                        } else {
                            if (callback != null) {
                                callback.onLoginSuccess(user);
                            }
                            SdkManager.getSession().canAutoLogin.set(true);
                            startVerifyWeb();
                        }
                        // The remaining branches all end here; finish does nothing if the activity
                        // is already finishing.
                        finish();
                    }
                }));
            }
        }, btnTextCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (enforced) {
                    if (com.netease.mpay.oversea.common.LoginMode.isQuickLogin(loginResult.loginType)) {
                        return;
                    }
                    if (callback != null) {
                        callback.onFailure(1000, tipText);
                    }
                    finish();
                } else {
                    startVerifyWeb();
                    finishWithLogin(loginResult);
                    handleLoginSuccess(loginResult, callback);
                }
            }
        }).execute();
    }

    private void startVerifyWeb() {
        // Opens the help review web page only while the session's verify status is false, using a
        // signed URL for the current game.
        if (!SdkManager.getSession().getVerifyStatus()) {
            String gameId = SdkManager.getInstance().getGameId();
            String url = SignedUrlRequest.HelpReviewUrl.buildUrl(activity, gameId);
            VerifyWebPage.launch(activity, new TransmissionData.VerifyWebData(url, null));
        }
    }

    private void handleFailure(ErrorResult result, MpayLoginCallback callback) {
        // A logout outside LOGIN_BIND with a code other than 101 finishes the activity and calls
        // onUserLogout. Everything else is reported as a failure with a mapped code; for example,
        // a logout with code 101 gives 1008.
        if (result != null && ResultType.LOGOUT == result.type && result.loginType != com.netease.mpay.oversea.common.LoginMode.LOGIN_BIND) {
            if (result.error != null && result.error.code != 101) {
                finishWithResult(result);
                callback.onUserLogout();
                return;
            }
        }
        // With no error the code defaults to 10001, which maps to 1002.
        int code = mapErrorCode(result != null && result.error != null ? result.error.code : 10001);
        String errorInfo = result != null && result.error != null ? result.error.message : "";
        // An empty message is replaced by the bind cancel text for BIND_USER or API_BIND, and by
        // the login cancel text otherwise.
        if (TextUtils.isEmpty(errorInfo)) {
            errorInfo = activity.getString(com.netease.mpay.oversea.common.LoginMode.BIND_USER == result.loginType || com.netease.mpay.oversea.common.LoginMode.API_BIND == result.loginType ? R.string.netease_mpay_oversea__bind_error_cancel : R.string.netease_mpay_oversea__login_error_cancel);
        }
        finishWithResult(result);
        callback.onFailure(code, errorInfo);
    }

    @Nullable
    public LoginResult2 getResult(Intent intent) {
        if (intent == null) {
            return null;
        }
        LoginResult2 result = null;
        try {
            Bundle bundle = intent.getExtras();
            // The direct extra is tried first and the extras bundle second. A value of another
            // type throws ClassCastException, which is logged, and null is returned.
            result = (LoginResult2) intent.getSerializableExtra(ResultKey.RESULT.name());
            if (bundle != null && result == null) {
                result = (LoginResult2) bundle.getSerializable(ResultKey.RESULT.name());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return result;
    }

    public void finish() {
        // The isFinishing check skips the call when a result path has already finished the
        // activity.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void handleResultIntent(Intent intent, MpayLoginCallback callback) {
        LoginResult2 result = getResult(intent);
        if (result == null) {
            return;
        }
        // A returned CANCEL only shows its error dialog and never reaches the callback; every
        // other type goes through handleResult.
        if (ResultType.CANCEL == result.type) {
            DialogHelper.AlertDialogs.fromConfig(activity, ((CancelResult) result).error, null).execute();
        } else {
            handleResult(result, callback);
        }
    }

    protected void finishWithResult(LoginResult2 result) {
        // Only MpayActivityStub and MpayActivity hosts get a result intent and are finished here.
        // Other hosts stay open, and callers that must close them use finish.
        if (activity != null && !activity.isFinishing() && (activity instanceof MpayActivityStub || activity instanceof MpayActivity)) {
            Intent intent = new Intent();
            intent.putExtra(ResultKey.RESULT.name(), result);
            activity.setResult(result.type.ordinal(), intent);
            activity.finish();
        }
    }

    public void handleResult(LoginResult2 result, MpayLoginCallback callback) {
        if (result != null && activity != null && !activity.isFinishing()) {
            // Without a callback, the result is only handed back to the calling activity.
            if (callback == null) {
                finishWithResult(result);
                return;
            }
            switch (result.type) {
                case LOGIN_SUCCESS:
                    LoginSuccessResult loginResult = (LoginSuccessResult) result;
                    int resultCode = loginResult.resultCode;
                    // 102 completes the login; any other code opens the page that handles it
                    if (resultCode == 102) {
                        // bind status 0: no bind prompt, 2: binding is enforced
                        if (loginResult.bindStatus != 0) {
                            showGuestBindDialog(loginResult.bindStatus == 2, loginResult, callback);
                        } else {
                            startVerifyWeb();
                            finishWithLogin(loginResult);
                            handleLoginSuccess(loginResult, callback);
                        }
                    } else {
                        // Any other resultCode, which is minorStatus when built from UserInfo,
                        // picks the page through PageFactory.pageName. The callback travels with
                        // the LoginData, and this activity closes.
                        ActivityLauncher.launchNavContent(activity, PageFactory.pageName(resultCode), new TransmissionData.LoginData(loginResult.loginType, callback));
                        finish();
                    }
                    break;
                case CANCEL:
                    // CANCEL and LOGOUT share handleCancelResult; handleFailure later tells them
                    // apart by type.
                    handleCancelResult((CancelResult) result, callback);
                    break;
                case LOGOUT:
                    handleCancelResult((LogoutResult) result, callback);
                    break;
                case CLOSE_VIEW:
                    handleCloseView((CloseViewResult) result, callback);
                    break;
            }
        }
    }
}
