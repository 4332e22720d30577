/*
 * Runs a login through a third-party platform inside an activity and reports the outcome to a
 * LoginResultHandler. start() must run first: it sets isBindFlow, uiHandler, apiFallback and
 * thirdApi, and later methods use uiHandler and thirdApi without null checks. Control flows from
 * start() through the chosen PageView's show() into startThirdApiLogin. The platform calls back
 * through ApiCallback, and a successful platform login goes to startLogin, which runs a LoginTask
 * with uiHandler as its callback. The PageView turns each result into dialogs, retries, a
 * guest-login switch or a result object. The lifecycle and back-key methods pass through to the
 * platform client's UI callback when it has one.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.LineGameGrowthy;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMessage;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.cache.SdkConfigStore;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginState;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.thirdapi.LoginListener;
import com.netease.mpay.oversea.thirdapi.ThirdApiRouter;
import com.netease.mpay.oversea.thirdapi.ThirdPartyLogin;
import com.netease.mpay.oversea.ui.callback.PageView;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.GuideDialog;

/**
 * Most fields and helpers are protected, and createThirdApi can be overridden to supply a
 * different platform client.
 */
public class LoginController {

    /**
     * Host activity, used for strings, dialogs, account storage and the platform client.
     */
    protected Activity activity;
    /**
     * Created in start(); null until then, and may stay null if createThirdApi returns null.
     */
    protected ThirdPartyLogin thirdApi;
    protected TransmissionData.LoginData loginData;
    protected LoginResultHandler resultListener;
    /**
     * Chosen once in start() by chooseHandler; every result from the platform or the LoginTask is
     * routed through it.
     */
    protected PageView uiHandler;
    protected final LoginType loginType;
    /**
     * Login stored for this game when the controller was built; it is not reloaded after
     * completeLogin saves a new one.
     */
    protected LoginInfo lastAccount;
    protected String platformName;
    /**
     * Set to true only when chooseHandler picks ApiPageView; it selects the branch in startLogin
     * and the wording in buildApiError.
     */
    protected boolean useApiLogin = false;
    /**
     * One-shot retry flag: start() sets it from isLoginMode, and handleLoginError clears it after
     * using it to restart the platform login once.
     */
    protected boolean apiFallback;
    /**
     * True for BIND_USER, API_BIND and QUICK_LOGIN_BIND; computed in start() before anything reads
     * it.
     */
    protected boolean isBindFlow = false;

    /**
     * uid and token from the last platform success, kept so showRetryOrCancel can rerun startLogin
     * without a new platform login.
     */
    private String pendingUid;
    private String pendingSecret;
    /**
     * Game id from SdkManager, used as the key for every AccountDatabase opened here.
     */
    private String accountKey;

    public LoginController(Activity context, LoginType loginType, TransmissionData.LoginData loginData, LoginResultHandler resultListener) {
        this.activity = context;
        this.resultListener = resultListener;
        this.loginType = loginType;
        this.platformName = ThirdApiRouter.getPlatformName(context, loginType);
        this.loginData = loginData;
        this.accountKey = SdkManager.getInstance().getGameId();
        // Reads the stored login once, so a later check such as same-account or account-changed
        // compares against the state from before this attempt.
        lastAccount = new AccountDatabase(this.activity, this.accountKey).getLogin().getLoginInfo();
    }

    /**
     * PageView used when the stored session does not need verifying: it starts the platform login
     * directly, and its mode can change during the flow.
     */
    private class DirectPageView implements PageView {

        /**
         * Copied from loginData when the view is created; showRetryOrCancel later switches it to
         * LOGIN so any later results are handled as a plain login.
         */
        LoginMode mode = loginData.loginType;

        @Override
        public void show() {
            startThirdApiLogin();
        }

        @Override
        public void onStateChanged(final String uid, final UserInfo userInfo, final boolean silent) {
            // A non-empty confirmMessage must be acknowledged in a dialog before the account check
            // runs; an empty or null one goes straight on.
            if (!TextUtils.isEmpty(userInfo.confirmMessage)) {
                DialogHelper.AlertDialogs.simpleDialog(activity,
                        userInfo.confirmMessage,
                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkSameAccount(uid, userInfo, silent);
                            }
                        }).execute();
            } else {
                checkSameAccount(uid, userInfo, silent);
            }
        }

        @Override
        public LoginMode getLoginMode() {
            return mode;
        }

        /**
         * Compares against the stored account so that switching to the same account is confirmed
         * by the user rather than done silently.
         */
        private void checkSameAccount(final String uid, final UserInfo userInfo, final boolean silent) {
            // The warning applies only to SWITCH_ACCOUNT with a type other than GUEST or INHERIT
            // and an unchanged uid. Example: stored uid "u1", new uid "u1" → warning dialog, and
            // the stored config is not reset on that path.
            if (lastAccount != null && loginType != LoginType.GUEST && loginType != LoginType.INHERIT && LoginMode.SWITCH_ACCOUNT == mode
                    && TextUtils.equals(lastAccount.uid, userInfo.uid)) {
                showSwitchSameAccountWarning(uid, userInfo, silent);
            } else {
                // Resets the saved LoginState for any switch to another account, and for
                // LOGIN_BIND when the uid differs from the stored one. LOGIN_BIND with no stored
                // account keeps its config.
                if (LoginMode.SWITCH_ACCOUNT == mode ||
                        (lastAccount != null && LoginMode.LOGIN_BIND == mode && !TextUtils.equals(lastAccount.uid, userInfo.uid))
                       ) {
                    final SdkConfigStore sdkConfigStore = new SdkConfigStore(activity, SdkManager.getInstance().getGameId());
                    final LoginState config = sdkConfigStore.getConfig();
                    config.reset();
                    sdkConfigStore.saveConfig(config);
                }
                finishLogin(uid, userInfo, silent);
            }
        }

        /**
         * Builds the success result in the view's current mode, so a retry that changed mode to
         * LOGIN reports LOGIN.
         */
        private void finishLogin(String uid, UserInfo userInfo, boolean silent) {
            // A silent result is recorded as a guest login whatever platform was used.
            final LoginType type = silent ? LoginType.GUEST : loginType;

            // Keeps a login type the server already set, and falls back only when it is UNKNOWN.
            userInfo.currentLoginType = userInfo.currentLoginType != LoginType.UNKNOWN ? userInfo.currentLoginType : type;

            resultListener.handleResult(new LoginResultHandler.LoginSuccessResult(mode, uid, userInfo), loginData.getCallback());
        }

        /**
         * Only confirming the dialog finishes the login; the text names the platform through
         * platformName.
         */
        private void showSwitchSameAccountWarning(final String uid, final UserInfo userInfo, final boolean silent) {
            final DialogHelper dialog = DialogHelper.AlertDialogs.simpleDialog(activity,
                    activity.getString(R.string.netease_mpay_oversea__switch_same_account_warning, platformName),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogin(uid, userInfo, silent);
                        }
                    });
            dialog.execute();
        }

        /**
         * Confirm replays the server login with the saved platform credentials; cancel abandons
         * this platform and starts a fresh guest login before closing this flow.
         */
        private void showRetryOrCancel(ErrorInfo info) {
            String message = info.message;
            String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            final DialogHelper dialog = DialogHelper.AlertDialogs.dialog(activity,
                    message,
                    ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 重复登录
                            mode = LoginMode.LOGIN;
                            startLogin(pendingUid, pendingSecret);
                        }
                    },
                    cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Releases the platform client before handing off, so the guest flow
                            // starts without this platform's session.
                            thirdApi.release();
                            GuestLoginHandler.loginWithPermissionCheck(activity,
                                    new TransmissionData.LoginData(LoginMode.LOGIN, loginData.getCallback()));
                            resultListener.finish();
                        }
                    });
            dialog.execute();
        }

        /**
         * Only QUERY and the guide case with info code 10011 show dialogs; every other mode
         * releases the client and reports a CancelResult that carries info.
         */
        @Override
        public void onCodeResult(int code, ErrorInfo info) {
            if (LoginMode.QUERY == mode) {
                DialogHelper dialog;
                // For codes 10007, 10008 and 10009 the only choice offered is starting a new guest
                // login; other codes offer a retry of the platform login or the guest login.
                if (code == 10007 || code == 10009 || code == 10008) {
                    String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                    dialog = DialogHelper.AlertDialogs.simpleDialog(activity,
                            activity.getString(R.string.netease_mpay_oversea__login_new_guest),
                            ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thirdApi.release();
                                    GuestLoginHandler.loginWithPermissionCheck(activity,
                                            new TransmissionData.LoginData(LoginMode.LOGIN, loginData.getCallback()));
                                    resultListener.finish();
                                }
                            });
                } else {
                    String retry = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
                    String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                    dialog = DialogHelper.AlertDialogs.dialog(activity,
                            activity.getString(R.string.netease_mpay_oversea__login_guest_tips, platformName),
                            retry,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing apiFallback makes a failure after this manual retry
                                    // report a result in handleLoginError instead of restarting
                                    // once more.
                                    apiFallback = false;
                                    thirdApi.release();
                                    startThirdApiLogin();
                                }
                            },
                            ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thirdApi.release();
                                    GuestLoginHandler.loginWithPermissionCheck(activity,
                                            new TransmissionData.LoginData(LoginMode.LOGIN, loginData.getCallback()));
                                    resultListener.finish();
                                }
                            });
                }
                dialog.execute();
            } else if (LoginMode.QUICK_LOGIN_GUIDE == mode && info != null && info.code == 10011) {
                String retry = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
                String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                final DialogHelper dialog = DialogHelper.AlertDialogs.dialog(activity,
                        info.message == null ? activity.getString(R.string.netease_mpay_oversea__login_connect_retry, platformName) : info.message,
                        retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                apiFallback = false;
                                thirdApi.release();
                                startThirdApiLogin();
                            }
                        },
                        ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                thirdApi.release();
                                resultListener.finish();
                            }
                        });
                dialog.execute();
            } else {
                // Release comes before reporting so the platform client is not left attached after
                // the flow ends.
                thirdApi.release();
                resultListener.handleResult(new LoginResultHandler.CancelResult(mode, info), loginData.getCallback());
            }
        }

        /**
         * In QUERY mode this path offers a replay or a switch to guest; in any other mode it
         * releases the client and cancels with info.
         */
        @Override
        public void onSuccess(ErrorInfo info) {
            if (LoginMode.QUERY == mode) {
                showRetryOrCancel(info);
            } else {
                // 其他的如果 error，直接退出
                thirdApi.release();
                resultListener.handleResult(new LoginResultHandler.CancelResult(mode, info), loginData.getCallback());
            }
        }

        /**
         * A failure may trigger the one-time platform retry; see handleLoginError.
         */
        @Override
        public void onFailure(ErrorInfo info) {
            handleLoginError(mode, info);
        }
    }

    /**
     * PageView used when chooseHandler finds a stored session that needs re-verifying; its mode is
     * always read live from loginData.
     */
    private class ApiPageView implements PageView {

        @Override
        public void show() {
            // Guests skip the guide and go straight to the platform login.
            boolean isGuest = loginType == LoginType.GUEST;
            if (isGuest) {
                startThirdApiLogin();
            } else if (loginType != LoginType.UNKNOWN && SdkManager.getSession().isChannelEnabled(loginType)) {
                // stateEnabled only chooses between the guide and the expired wording.
                String message = SdkManager.getSettings().stateEnabled ?
                        activity.getString(R.string.netease_mpay_oversea__login_guide_msg) :
                        activity.getString(R.string.netease_mpay_oversea__login_expired);
                new GuideDialog().showGuideDialog(activity,
                        message,
                        loginType,
                        LoginButtonFactory.buttonFor(activity, loginType, false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startThirdApiLogin();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Treated as expired only when stateEnabled is on and the mode is
                                // not AUTO_LOGIN. Expired goes to the guest choices; otherwise the
                                // login is cancelled, and for AUTO_LOGIN auto-login is turned off
                                // first.
                                boolean isExpired = false;
                                if (SdkManager.getSettings().stateEnabled) {
                                    isExpired = LoginMode.AUTO_LOGIN != getLoginMode() ? true : false;
                                }
                                if (isExpired) {
                                    handleNewGuest();
                                } else {
                                    if (LoginMode.AUTO_LOGIN == getLoginMode()) {
                                        // Clears the session's auto-login flag so a declined
                                        // automatic login does not start again on its own.
                                        SdkManager.getSession().canAutoLogin.set(false);
                                    }
                                    cancelLogin();
                                }
                            }
                        });
            } else {
                // Error 1003 is shown through the config-driven dialog, and its text comes from
                // SdkAvailability's string lookup.
                ErrorInfo info = new ErrorInfo(1003, SdkAvailability.getStringRes(activity, R.string.netease_mpay_oversea__login_expired));
                DialogHelper dialog = DialogHelper.AlertDialogs.fromConfig(activity, info,
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onComplete() {
                                // An automatic login is cancelled quietly with auto-login turned
                                // off; any other mode opens the home screen in USER_CENTER mode
                                // and closes this flow.
                                if (LoginMode.AUTO_LOGIN == loginData.loginType) {
                                    SdkManager.getSession().canAutoLogin.set(false);
                                    cancelLogin();
                                } else {
                                    ActivityLauncher.launchHome(activity, new TransmissionData.LoginData(LoginMode.USER_CENTER, loginData.getCallback()));
                                    resultListener.finish();
                                }
                            }
                        });
                dialog.execute();
            }
        }

        /**
         * Silent results are reported at once as guest logins and are not saved; other results are
         * checked against the stored uid first.
         */
        @Override
        public void onStateChanged(String uid, final UserInfo userInfo, boolean silent) {
            if (silent) {
                userInfo.currentLoginType = LoginType.GUEST;
                resultListener.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, uid, userInfo), loginData.getCallback());
            } else {
                // Asks the user only when a stored non-empty uid differs from the new one.
                // Example: stored "u1", new "u2" → dialog; no stored account → completeLogin
                // directly.
                if (lastAccount != null && !TextUtils.isEmpty(lastAccount.uid) && !userInfo.uid.equals(lastAccount.uid)) {
                    showAccountChangedDialog(uid, userInfo);
                } else {
                    completeLogin(uid, userInfo);
                }
            }
        }

        @Override
        public LoginMode getLoginMode() {
            return loginData.loginType;
        }

        /**
         * isExpired decides whether cancel leads to guest choices. The second argument is true
         * only for AUTO_LOGIN with code 10002 or 10004 and becomes the auto-login flag on cancel.
         */
        @Override
        public void onCodeResult(final int code, ErrorInfo info) {
            boolean isExpired = false;
            if (SdkManager.getSettings().stateEnabled) {
                isExpired = LoginMode.AUTO_LOGIN != getLoginMode() ? true : false;
            }
            // Fills in a default text only for code 10007 when the server gave none, so the retry
            // dialog never shows an empty message for it.
            if (code == 10007 && TextUtils.isEmpty(info.message)) {
                info.message = activity.getString(R.string.netease_mpay_oversea__login_google_unsupported);
            }
            // Example: stateEnabled on, mode AUTO_LOGIN, code 10002 → isExpired false, autoLogin
            // true, so cancel keeps auto-login enabled and cancels.
            showRetryDialog(isExpired,
                    LoginMode.AUTO_LOGIN == getLoginMode() && (code == 10002 || code == 10004) ? true : false,
                    info);
        }

        /**
         * Shows the same retry dialog as onCodeResult, but here the auto-login flag set on cancel
         * is true for every mode except AUTO_LOGIN.
         */
        @Override
        public void onSuccess(ErrorInfo info) {
            boolean isExpired = false;
            if (SdkManager.getSettings().stateEnabled) {
                isExpired = LoginMode.AUTO_LOGIN != getLoginMode() ? true : false;
            }
            showRetryDialog(isExpired, LoginMode.AUTO_LOGIN != getLoginMode(), info);
        }

        @Override
        public void onFailure(ErrorInfo info) {
            handleLoginError(getLoginMode(), info);
        }

        /**
         * Saves the verified account, with the previous one linked through setPrevious, before
         * reporting success. The stored LoginInfo always takes this controller's loginType, not
         * the server's type.
         */
        private void completeLogin(String uid, final UserInfo info) {
            final LoginInfo login = new LoginInfo.Builder(info.uid,
                    info.token,
                    info.accessToken,
                    info.username,
                    loginType,
                    info.boundAccountIds,
                    info.loginTypes,
                    info.quickLoginEnabled)
                    .setSecurityEmail(info.securityEmail)
                    .setPrevious(lastAccount)
                    .setAgeStatus(info.ageStatus)
                    .setMinorStatus(info.minorStatus)
                    .markBindSource(loginData.loginType)
                    .build();
            // The && binds before the ||s. The login is saved at once if it is not a guest login,
            // or saveImage is set, or permission requests are off, or external storage write is
            // already granted; otherwise the permission page comes first.
            if (login != null && login.loginType != LoginType.GUEST || SdkManager.getSettings().saveImage || !SdkManager.getInstance().isEnableRequestPermission() ||
                    PermissionChecker.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                new AccountDatabase(activity, accountKey).getLogin().saveLogin(login);
                info.currentLoginType = login.loginType;
                resultListener.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, uid, info), loginData.getCallback());
            } else {
                // Once the permission page reports back, the login is saved and reported the same
                // way as in the branch above.
                PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                    @Override
                    public void onResult(boolean allow) {
                        new AccountDatabase(activity, accountKey).getLogin().saveLogin(login);
                        info.currentLoginType = login.loginType;
                        resultListener.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, uid, info), loginData.getCallback());
                    }
                });
            }
        }

        /**
         * Retry restarts the platform login so another account can be chosen; confirm accepts the
         * new account and saves it.
         */
        private void showAccountChangedDialog(final String uid, final UserInfo userInfo) {
            String message = activity.getString(R.string.netease_mpay_oversea__login_account_changed,
                    platformName, platformName);
            String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String retry = activity.getString(R.string.netease_mpay_oversea__confirm_retry);

            DialogHelper dialog = DialogHelper.AlertDialogs.dialog(activity, message,
                    retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryConnect();
                        }
                    },
                    ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            completeLogin(uid, userInfo);
                        }
                    });
            dialog.execute();
        }

        /**
         * handleGuest selects the guest choices on cancel; otherwise autoLogin is written to the
         * session flag before cancelling.
         */
        private void showRetryDialog(
                final boolean handleGuest,
                final boolean autoLogin,
                ErrorInfo info) {
            String retry = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
            String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            DialogHelper.AlertDialogs.dialog(activity,
                    info.message,
                    retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryConnect();
                        }
                    },
                    cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (handleGuest) {
                                handleNewGuest();
                            } else {
                                SdkManager.getSession().canAutoLogin.set(autoLogin);
                                cancelLogin();
                            }
                        }
                    }).execute();
        }

        /**
         * Clears apiFallback and releases the client so the retry starts clean and a later failure
         * is reported rather than retried again.
         */
        private void retryConnect() {
            apiFallback = false;
            thirdApi.release();
            startThirdApiLogin();
        }

        /**
         * Reports a CancelResult with no error info, in the request's original mode.
         */
        private void cancelLogin() {
            resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType), loginData.getCallback());
        }

        /**
         * Confirm starts a guest login in LOGIN mode; cancel ends this flow with a CancelResult.
         */
        private void showGuestBoundDialog() {
            DialogHelper dialog = DialogHelper.AlertDialogs.dialog(activity,
                    activity.getString(R.string.netease_mpay_oversea__login_guest_tips, platformName),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchMode(LoginMode.LOGIN);
                        }
                    },
                    activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelLogin();
                        }
                    });
            dialog.execute();
        }

        /**
         * No stored account → new-guest tips; a stored non-guest account, or a guest retrying as
         * guest → guest-bound dialog; a stored guest moving to another type → bounded-guest tips.
         */
        private void handleNewGuest() {
            int tipId;
            if (lastAccount == null) {
                // 全新状态
                tipId = R.string.netease_mpay_oversea__login_new_guest_tips;
            } else if (LoginType.GUEST != lastAccount.loginType || LoginType.GUEST == loginType) {
                showGuestBoundDialog();
                return;
            } else {
                tipId = R.string.netease_mpay_oversea__login_guest_bounded_tips;
            }
            showConfirmDialog(activity.getString(tipId));
        }

        /**
         * Confirm starts a new game in START_NEW_GAME_WITHOUT_GUIDE mode; cancel ends with a
         * CancelResult.
         */
        private void showConfirmDialog(String message) {
            String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);

            DialogHelper dialog = DialogHelper.AlertDialogs.dialog(activity,
                    message,
                    ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchMode(LoginMode.START_NEW_GAME_WITHOUT_GUIDE);
                        }
                    },
                    cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelLogin();
                        }
                    });
            dialog.execute();
        }

        /**
         * Releases this platform, starts the guest flow in the given mode with the same callback,
         * then closes this flow.
         */
        private void launchMode(LoginMode mode) {
            thirdApi.release();
            GuestLoginHandler.loginWithPermissionCheck(activity, new TransmissionData.LoginData(mode, loginData.getCallback()));
            resultListener.finish();
        }

    }

    /**
     * Null-safe: a missing or invalid account never matches.
     */
    private boolean isAccountMatch(LoginInfo account, LoginType type) {
        return account != null && account.isValid() && type == account.loginType;
    }

    /**
     * Only LOGIN and AUTO_LOGIN can pick ApiPageView, and only if the stored login lacks a token
     * or needs verifying, or no login is stored but an app id is. Example: SWITCH_ACCOUNT always
     * gets DirectPageView.
     */
    private PageView chooseHandler() {
        boolean needsVerify = false;
        if (LoginMode.LOGIN == loginData.loginType || LoginMode.AUTO_LOGIN == loginData.loginType) {
            needsVerify = true;
        }
        // The stored app id is read into lastUid and matters only when lastAccount is null.
        String lastUid = new AccountDatabase(activity, accountKey).getLogin().getAppId();
        boolean cacheMatched = needsVerify && ((lastAccount != null && (TextUtils.isEmpty(lastAccount.token) || lastAccount.isNeedVerify()))
                || (lastAccount == null && (!TextUtils.isEmpty(lastUid))));
        if (cacheMatched) {
            useApiLogin = true;
            return new ApiPageView();
        }
        return new DirectPageView();
    }

    /**
     * Forwards activity results to the platform client's UI callback so its own screens can
     * finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (thirdApi != null && thirdApi.getUiCallback() != null) {
            thirdApi.getUiCallback().onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Needs start() to have run, because uiHandler is dereferenced without a check.
     */
    public void notifyResult(
            int resultCode,
            ErrorInfo error) {
        uiHandler.onCodeResult(resultCode, error);
    }

    /**
     * Maps the platform error to a code and message through buildApiError and sends it to the
     * current view.
     */
    protected void handleApiLoginFailed(LoginError error) {
        Logger.info("dealApiLoginFailed");
        ErrorInfo errorInfo = buildApiError(error);
        notifyResult(errorInfo.code, errorInfo);
    }

    /**
     * Exchanges the platform's openId and token for a game login through a LoginTask. The uid sent
     * is the quick-login account id for quick-login modes, else the stored uid, else null.
     */
    protected void startLogin(String openId, String token) {
        LoginTask task;
        if (useApiLogin) {
            // The verify path passes false for the session flag and no bound third-party uid or
            // token.
            final boolean ignoreSession = false;
            String uid = null;
            LoginType platform = thirdApi.getPlatform();
            AuthParams params;
            if (LoginMode.isQuickLogin(loginData.loginType)) {
                uid = loginData.account;
            } else if (lastAccount != null) {
                uid = lastAccount.uid;
            }
            params = AuthParams.create(platform, null, null, uid, ignoreSession, loginData.loginType, thirdApi.buildAuthParams(openId, token));
            task = new LoginTask(activity, accountKey, params, false, uiHandler);
            task.start();
        } else {
            String thirdUid = null;
            String thirdToken = null;
            // Bind flows send the existing account's uid and token, taken from the quick-login
            // record when one is selected, else from the stored login. Non-bind flows send null
            // for both.
            if (isBindFlow) {
                if (LoginMode.isQuickLogin(loginData.loginType)) {
                    AccountResult selectedAccount = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
                    thirdUid = selectedAccount != null ? selectedAccount.uid : null;
                    thirdToken = selectedAccount != null ? selectedAccount.token : null;
                } else if (lastAccount != null) {
                    thirdUid = lastAccount.uid;
                    thirdToken = lastAccount.token;
                }
            }

            // The direct path always passes true for the session flag.
            final boolean ignoreSession = true;
            LoginType platform = thirdApi.getPlatform();
            String uid = null;
            if (LoginMode.isQuickLogin(loginData.loginType)) {
                uid = loginData.account;
            } else if (lastAccount != null) {
                uid = lastAccount.uid;
            }
            AuthParams params = AuthParams.create(platform, thirdUid, thirdToken, uid, ignoreSession, loginData.loginType, thirdApi.buildAuthParams(openId, token));
            task = new LoginTask(activity, accountKey, params, false, uiHandler);
            task.start();
        }
    }

    /**
     * Forwards the loading state to the platform client through onWindowFocusChanged.
     */
    public void setLoading(boolean isLoading) {
        if (thirdApi != null && thirdApi.getUiCallback() != null) {
            thirdApi.getUiCallback().onWindowFocusChanged(isLoading);
        }
    }

    /**
     * Sends code 10003 to the view, while the ErrorInfo built by buildApiError carries its own
     * cancel code 10010.
     */
    public void handleApiLoginCancel() {
        Logger.info("dealApiLoginCancel");
        LoginError error = new LoginError(LoginError.Status.LOGIN_CANCEL);
        ErrorInfo errorInfo = buildApiError(error);
        notifyResult(10003, errorInfo);
    }

    /**
     * True only for LOGIN mode with a valid stored account of this controller's type; start() uses
     * it to allow one fallback retry.
     */
    protected boolean isLoginMode() {
        return LoginMode.LOGIN == loginData.loginType && isAccountMatch(lastAccount, loginType);
    }

    /**
     * Always releases the client first. Returns true when it restarted the platform login, which
     * happens once on the direct path when apiFallback is set; otherwise it reports a LogoutResult
     * and returns false.
     */
    public boolean handleLoginError(LoginMode mode, ErrorInfo info) {
        thirdApi.release();
        if (!useApiLogin && apiFallback) {
            Logger.info("api login failed, try to connect api service");
            apiFallback = false;
            startThirdApiLogin();
            return true;
        }
        resultListener.handleResult(new LoginResultHandler.LogoutResult(mode, info), loginData.getCallback());
        return false;
    }

    /**
     * Opens the login screen for another type with the server's message or the guide text; UNKNOWN
     * and MORE are not launched and return false.
     */
    public final boolean handleLoginTypeError(LoginType loginType, ErrorInfo info) {
        String message = info != null && !TextUtils.isEmpty(info.message) ? info.message :
                activity.getString(R.string.netease_mpay_oversea__login_guide_msg);
        if (LoginType.UNKNOWN != loginType && LoginType.MORE != loginType) {
            ActivityLauncher.launchLoginWithType(activity, loginType.getCode(), new TransmissionData.LoginData(loginData.loginType, message, loginData.getCallback()));
            return true;
        }
        return false;
    }

    /**
     * GUEST and TOKEN get fixed texts. Other types build a message with the platform name and the
     * platform's code, with -1 when the error or its code is null. Cancel maps to 10010 and
     * everything else to 10006.
     */
    protected ErrorInfo buildApiError(LoginError apiError) {
        ErrorInfo info;
        if (loginType == LoginType.GUEST || loginType == LoginType.TOKEN) {
            if (apiError.status == LoginError.Status.LOGIN_CANCEL) {
                info = new ErrorInfo(10010,
                        activity.getString(R.string.netease_mpay_oversea__login_error_cancel));
            } else {
                info = new ErrorInfo(10006, activity.getString(R.string.netease_mpay_oversea__login_network_err_others));
            }
        } else {
            int error = 10006;
            if (apiError != null && apiError.status == LoginError.Status.LOGIN_CANCEL) {
                error = 10010;
            }

            info = new ErrorInfo(error, new LoginMessage.Builder(SdkManager.getInstance().getGameId())
                    .setText(activity.getString(R.string.netease_mpay_oversea__login_connect_err, platformName))
                    .setCode(activity, apiError != null && apiError.code != null ? apiError.code : -1).build().getMessage());
            // The verify path replaces the text with the retry wording but keeps the same code.
            if (useApiLogin) {
                info.message = new LoginMessage.Builder(SdkManager.getInstance().getGameId())
                        .setText(activity.getString(R.string.netease_mpay_oversea__login_connect_retry, platformName))
                        .setCode(activity, apiError != null && apiError.code != null ? apiError.code : -1).build().getMessage();
            }
        }
        return info;
    }

    /**
     * Returns null when the router has no client for this type; start() checks for that, but later
     * calls do not.
     */
    protected ThirdPartyLogin createThirdApi() {
        return ThirdApiRouter.createApi(loginType);
    }

    /**
     * Always returns true, so the back key is consumed here. A platform callback that returns
     * false, or no callback at all, is treated as a user cancel.
     */
    public boolean onBackPressed() {
        if (thirdApi != null && thirdApi.getUiCallback() != null) {
            if (!thirdApi.getUiCallback().onBackPressed()) {
                handleApiLoginCancel();
                return true;
            }
        } else {
            // 无定制的退出回调
            handleApiLoginCancel();
        }
        return true;
    }

    /**
     * Order matters: chooseHandler and the quick-login lookups read loginData, and apiFallback
     * needs lastAccount. Always returns true.
     */
    public boolean start() {
        isBindFlow = loginData.loginType == LoginMode.BIND_USER
                || loginData.loginType == LoginMode.API_BIND
                || loginData.loginType == LoginMode.QUICK_LOGIN_BIND;
        uiHandler = chooseHandler();
        // Set after chooseHandler, so useApiLogin is already known when the fallback in
        // handleLoginError checks both.
        apiFallback = isLoginMode();
        thirdApi = createThirdApi();
        if (thirdApi != null) {
            thirdApi.onAttach(activity);
        }
        // User tracking is turned off for every flow except binding.
        if (!isBindFlow) {
            LineGameGrowthy.getInstance().disableTrackUser();
        }
        // Set only when the stored account is a guest with a non-empty account value.
        boolean showGuestGuide = lastAccount != null && (LoginType.GUEST == lastAccount.loginType && !TextUtils.isEmpty(lastAccount.account));
        boolean isExpired = false;
        // Marks a new game, a quick login, or a bind or switch to a type other than GUEST or TOKEN
        // as replacing the current session.
        if ((loginData.loginType == LoginMode.START_NEW_GAME || loginData.loginType == LoginMode.QUICK_LOGIN) ||
                ((loginData.loginType == LoginMode.LOGIN_BIND || loginData.loginType == LoginMode.SWITCH_ACCOUNT) && loginType != LoginType.GUEST && loginType != LoginType.TOKEN)) {
            isExpired = true;
        }
        if (LoginMode.isQuickLogin(loginData.loginType)) {
            AccountResult selectedAccount = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
            // Quick logins count only when both accounts exist and the chosen uid differs.
            // Example: stored "a", chosen "b" → true; chosen "a" → false.
            isExpired = isExpired && lastAccount != null && selectedAccount != null && !selectedAccount.uid.equals(lastAccount.uid);
        }

        // A stored guest account about to be replaced outside a bind flow goes through the guest
        // helper first; show() runs only if the helper proceeds.
        if (isExpired && showGuestGuide && !isBindFlow) {
            new GuestLoginHelper().start(activity, SdkManager.getInstance().getGameId(), loginData.loginType, lastAccount, new GuestLoginHelper.LoginFlowListener() {
                @Override
                public void onProceed() {
                    uiHandler.show();
                }

                @Override
                public void onError(ErrorInfo info) {
                    resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, info), loginData.getCallback());
                }

                @Override
                public void onCancel() {
                    // Cancelling the guest helper reports code 10003 with an empty message.
                    resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, new ErrorInfo(10003, "")), loginData.getCallback());
                }

            });
            return true;
        }
        uiHandler.show();
        return true;
    }

    /**
     * Handled the same as a platform cancel, and always reports as consumed.
     */
    public boolean onCancel() {
        handleApiLoginCancel();
        return true;
    }

    public void notifyStart() {
        if (thirdApi != null && thirdApi.getUiCallback() != null) {
            thirdApi.getUiCallback().onStart();
        }
    }

    public void notifyResume() {
        if (thirdApi != null && thirdApi.getUiCallback() != null) {
            thirdApi.getUiCallback().onResume();
        }
    }

    public void notifyPause() {
        if (thirdApi != null && thirdApi.getUiCallback() != null) {
            thirdApi.getUiCallback().onPause();
        }
    }

    /**
     * An unsupported platform is reported to the view as 10006 with a type-specific message, and
     * no login is attempted.
     */
    protected void startThirdApiLogin() {
        if (!thirdApi.isSupported(activity)) {
            String message;
            if (loginType == LoginType.VK) {
                message = activity.getString(R.string.netease_mpay_oversea__login_vk_not_found);
            } else if (loginType == LoginType.WECHAT) {
                message = activity.getString(R.string.netease_mpay_oversea__login_wechat_not_found);
            } else {
                message = activity.getString(R.string.netease_mpay_oversea__login_connect_err, platformName);
            }
            uiHandler.onCodeResult(10006, new ErrorInfo(message));
            return;
        }

        // Attached again on every call, because retries release the client before coming back
        // here.
        thirdApi.onAttach(activity);

        // For bind, switch, quick-login and LOGIN_BIND modes the client is released right after
        // attaching, so the login runs on a released client.
        if (LoginMode.BIND_USER == loginData.loginType
                || LoginMode.API_BIND == loginData.loginType
                || LoginMode.SWITCH_ACCOUNT == loginData.loginType
                || LoginMode.isQuickLogin(loginData.loginType)
                || LoginMode.LOGIN_BIND == loginData.loginType) {
            thirdApi.release();
        }

        // apiFallback is passed to the platform login as well as guarding the retry in
        // handleLoginError.
        thirdApi.login(activity, apiFallback, new ApiCallback(this));
    }

    /**
     * Static listener holding its owner explicitly; it sends cancels and failures to the owner's
     * handlers and successes to startLogin.
     */
    protected static class ApiCallback implements LoginListener {

        LoginController owner;

        public ApiCallback(LoginController owner) {
            this.owner = owner;
        }

        @Override
        public void onLoginFailed(LoginError apiError) {
            if (apiError.status == LoginError.Status.LOGIN_CANCEL) {
                owner.handleApiLoginCancel();
            } else {
                owner.handleApiLoginFailed(apiError);
            }
        }

        @Override
        public void onLoginSuccess(String uid, String access_token) {
            // Saved before startLogin so a QUERY-mode replay can reuse them.
            owner.pendingUid = uid;
            owner.pendingSecret = access_token;
            owner.startLogin(uid, access_token);
        }
    }
}
