/*
 * Static entry points for the SDK's login, bind, unbind and auto-login flows. Most of them first
 * read the stored login record through AccountDatabase and check it. They then either launch a
 * channel login screen through startChannelLogin, which wraps the caller's callback in a LoginData
 * and passes it to ActivityLauncher, or run an UnbindTask. Bind and unbind turn internal error
 * codes into the caller-facing codes before passing them on. autoLogin finishes the calling
 * activity once it has handed off to another screen or reported failure, and third-party token and
 * auth checks go straight to ThirdApiRouter.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.l.api.UnbindResult;
import com.netease.mpay.oversea.l.task.UnbindTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.ThirdApiRouter;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginHelper {
    /**
     * Returns whatever ThirdApiRouter builds for this login type code, with no local checks.
     */
    public static String getThirdPartyToken(Activity activity, String gameId, int loginTypeCode) {
        return ThirdApiRouter.getLoginIdJson(activity, gameId, loginTypeCode);
    }

    /**
     * An unusable code ends up as an IllegalArgumentException, at the latest from
     * startChannelLogin for UNKNOWN, and is reported as failure 1003 with the not-supported
     * message instead of reaching the caller.
     */
    public static void loginWithChannelCode(Activity activity, int loginTypeCode, final MpayLoginCallback callback) {
        try {
            LoginType loginType = LoginType.fromCode(loginTypeCode);
            // LOGIN_BIND travels inside the LoginData, so the launched screen knows this is a
            // normal login that may link the channel.
            startChannelLogin(activity, loginType, LoginMode.LOGIN_BIND, callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(1003, activity.getString(R.string.netease_mpay_oversea__login_channel_not_support));
        }
    }

    /**
     * Binding needs a valid stored login with a current type and at least one linked type; without
     * one the caller gets ERR_REQUIRE_LOGIN. Guest and unknown targets are refused with 1007.
     * Otherwise a channel login runs in API_BIND mode, and its MpayLoginCallback events are
     * adapted to the bind callback.
     */
    public static void bindAccount(Activity activity, String gameId, int loginType, final MpayBindCallback callback) {
        AccountDatabase accountDatabase = new AccountDatabase(activity, gameId);
        LoginInfo loginInfo = accountDatabase.getLogin().getLoginInfo();
        if (loginInfo == null || !loginInfo.isValid() || loginInfo.loginType == null || loginInfo.loginTypes == null || loginInfo.loginTypes.isEmpty()) {
            // The outer callback is used here without the null checks that the inner adapter
            // applies.
            callback.onFailure(MpayLoginCallback.ERR_REQUIRE_LOGIN, null);
            return;
        }

        LoginType targetLoginType = LoginType.fromCode(loginType);
        if (LoginType.GUEST == targetLoginType || LoginType.UNKNOWN == targetLoginType) {
            callback.onFailure(1007, null);
            return;
        }

        startChannelLogin(activity, targetLoginType, LoginMode.API_BIND, new MpayLoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                if (null != callback) {
                    callback.onBindSuccess(user);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Internal codes are narrowed to the bind codes: 1000→1004, 1001→1001, 1002 or
                // 1003→1003, 1006→1006, and any other code→1005. For example, a channel failure of
                // 1002 reaches the caller as 1003.
                int externalError = 1005;
                switch (errorCode) {
                    case 1000:
                        externalError = 1004;
                        break;
                    case 1001:
                        externalError = 1001;
                        break;
                    case 1002:
                    case 1003:
                        externalError = 1003;
                        break;
                    case 1006: {
                        externalError = 1006;
                    }
                    break;
                }
                if (null != callback) {
                    callback.onFailure(externalError, message);
                }
            }

            @Override
            public void onDialogFinish(User user) {
                if (null == callback) {
                    return;
                }
                // A dialog that closes with a user still counts as a successful bind; closing it
                // with no user is reported as CLOSE_USER_CENTER.
                if (null != user) {
                    callback.onBindSuccess(user);
                } else {
                    callback.onFailure(MpayLoginCallback.CLOSE_USER_CENTER, null);
                }
            }

            @Override
            public void onUserLogout() {
                if (null != callback) {
                    callback.onUserLogout();
                }
            }
        });
    }


    /**
     * Same stored-login precondition as bindAccount. Guest and unknown targets get
     * ERR_NOT_SUPPORT_TYPE with a message. Otherwise an UnbindTask is started with the stored uid
     * and token.
     */
    public static void unbindAccount(final Activity activity, final String gameId, int loginType, final UnBindCallback unbindCallback) {
        AccountDatabase accountDatabase = new AccountDatabase(activity, gameId);
        LoginInfo loginInfo = accountDatabase.getLogin().getLoginInfo();
        if (loginInfo == null || !loginInfo.isValid() || loginInfo.loginType == null || loginInfo.loginTypes == null || loginInfo.loginTypes.isEmpty()) {
            unbindCallback.onFailure(UnBindCallback.ERR_REQUIRE_LOGIN, null);
            return;
        }

        LoginType targetLoginType = LoginType.fromCode(loginType);
        if (LoginType.GUEST == targetLoginType || LoginType.UNKNOWN == targetLoginType) {
            unbindCallback.onFailure(UnBindCallback.ERR_NOT_SUPPORT_TYPE, activity.getString(R.string.netease_mpay_oversea__unbind_not_support));
            return;
        }

        UnbindTask task = new UnbindTask(activity, gameId, loginInfo.uid, loginInfo.token, targetLoginType, new LoginCallback<UnbindResult>(activity, gameId, LoginMode.BIND_USER) {
            @Override
            public void onSuccess(UnbindResult result) {
                // The User is rebuilt from the login record read before the task ran, not from the
                // UnbindResult. The device id from DeviceStore fills the fourth argument, or an
                // empty string when there is no device info.
                if (null != unbindCallback) {
                    AuthInfo info = DeviceStore.getInstance(activity, gameId).getDeviceInfo();
                    String resultGameId = info == null ? "" : info.deviceId;
                    unbindCallback.onSuccess(new User(loginInfo.uid, loginInfo.loginToken, loginInfo.loginType.getCode(), resultGameId, loginInfo.securityEmail, LoginType.toIntArray(loginInfo.loginTypes)));
                }
            }

            @Override
            public void onLoginSuccess(String gameId, UserInfo info) {
                if (null != unbindCallback) {
                    // Here the User comes from the returned UserInfo. The gameId parameter shadows
                    // the outer one, so this value is what gets passed on.
                    unbindCallback.onSuccess(new User(info.uid, info.accessToken, info.currentLoginType.getCode(), gameId, info.securityEmail, LoginType.toIntArray(info.loginTypes)));
                }
            }

            @Override
            public void onLoginError(ErrorInfo error) {
                if (null != unbindCallback) {
                    // A login error during unbind reaches the caller as a logout, not as a
                    // failure.
                    unbindCallback.onLogout();
                }
            }

            @Override
            public void onRoleError(ErrorInfo error) {
                if (null != unbindCallback) {
                    unbindCallback.onFailure(10001, error.message);
                }
            }

            @Override
            public void onFailure(final int errorCode, final ErrorInfo error) {
                // The error message is shown in a dialog first, and the caller hears about the
                // failure only after the user confirms. Codes 10002, 10003 and 10007 map to
                // ERR_UNBIND_FAILED, 10004 maps to ERR_NETWORK, and anything else maps to
                // ERR_UNKNOWN.
                DialogHelper.AlertDialogs.simpleDialog(activity, error.message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (null != unbindCallback) {
                            int mappedErrorCode = UnBindCallback.ERR_UNKNOWN;
                            switch (errorCode) {
                                case 10002:
                                case 10003:
                                case 10007:
                                    mappedErrorCode = UnBindCallback.ERR_UNBIND_FAILED;
                                    break;
                                case 10004:
                                    mappedErrorCode = UnBindCallback.ERR_NETWORK;
                                    break;
                            }
                            unbindCallback.onFailure(mappedErrorCode, error.message);
                        }
                    }
                }).execute();
            }
        });
        task.start();
    }

    /**
     * There are three outcomes. With no stored login, or one that needs verification, the caller
     * gets ERR_REQUIRE_LOGIN. With a stored login but an empty token, a channel login is
     * relaunched for the stored type. With a token, TokenLoginPage takes over. In every outcome
     * the given activity is finished.
     */
    public static void autoLogin(final Activity activity, String gameId, final MpayLoginCallback callback) {
        AccountDatabase accountDatabase = new AccountDatabase(activity, gameId);
        LoginInfo loginInfo = accountDatabase.getLogin().getLoginInfo();
        if (loginInfo == null || loginInfo.isNeedVerify()) {
            callback.onFailure(MpayLoginCallback.ERR_REQUIRE_LOGIN, "");
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return;
        }
        if (TextUtils.isEmpty(loginInfo.token)) {
            // refreshLoginType runs before loginType is read for the log and for the launch, so
            // both use the refreshed value.
            loginInfo.refreshLoginType();
            Logger.debug("new LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + loginInfo.token + "\ntype:"
                    + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
            try {
                startChannelLogin(activity, loginInfo.loginType, LoginMode.AUTO_LOGIN, callback);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                return;
            } catch (IllegalArgumentException e) {
                final String errorMessage = activity.getString(R.string.netease_mpay_oversea__login_expired);
                final ErrorInfo error = new ErrorInfo(1006, errorMessage);
                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onComplete() {
                        // Clearing this flag makes isLoggedIn return false for the rest of the
                        // session, even though the stored record remains.
                        SdkManager.getSession().canAutoLogin.set(false);
                        callback.onFailure(MpayLoginCallback.ERR_REQUIRE_LOGIN, error.message);
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).execute();
                return;
            }
        }

        Logger.debug("LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:***" + "\ntype:" + loginInfo.loginType.name()
                + "\naccount:" + loginInfo.account);

        // The caller's callback moves to the token login page in AUTO_LOGIN mode before this
        // activity finishes.
        TokenLoginPage.start(activity, new TransmissionData.LoginData(LoginMode.AUTO_LOGIN, callback));
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * UNKNOWN throws IllegalArgumentException, which loginWithChannelCode and autoLogin catch. Any
     * other type is launched by its code with a LoginData carrying the scene and the callback. On
     * the path that does not throw, the result is always true.
     */
    private static boolean startChannelLogin(Activity activity, LoginType loginType, LoginMode scene, MpayLoginCallback callback) {
        if (loginType == LoginType.UNKNOWN) {
            throw new IllegalArgumentException();
        }
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(scene, callback);
        ActivityLauncher.launchLoginWithType(activity, loginType.getCode(), loginData);
        return true;
    }

    /**
     * Both conditions are needed: a stored login that does not need verification, and the
     * session's canAutoLogin flag, which autoLogin clears on an expired login.
     */
    public static boolean isLoggedIn(Activity activity, String gameId) {
        LoginInfo info = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
        if (info == null || info.isNeedVerify()) {
            return false;
        }
        return SdkManager.getSession().canAutoLogin.get();
    }

    public static boolean checkApiAuth(Activity activity, String gameId, int targetLoginType, CheckApiAuthCallback callback) {
        return ThirdApiRouter.checkAuth(activity, gameId, targetLoginType, callback);
    }

    /**
     * Synchronous counterpart of checkApiAuth; both return ThirdApiRouter's answer unchanged.
     */
    public static boolean syncApiAuth(Activity activity, String gameId, int targetLoginType, SyncApiAuthCallback callback) {
        return ThirdApiRouter.checkAuthSync(activity, gameId, targetLoginType, callback);
    }

    /**
     * Does nothing unless the session enables unbinding. The stored login is logged out, and the
     * LoginInfo returned by logout is used to fire ThirdApiRouter.onApiEvent once for each linked
     * type whose account is present in loginAccounts.
     */
    public static void unbindAllThirdParty(Activity activity, String gameId) {
        if (SdkManager.getSession().isUnbindEnabled()) {
            AccountDatabase accountDatabase = new AccountDatabase(activity, gameId);
            LoginInfo loginInfo = accountDatabase.getLogin().logout();
            for (LoginType loginType : loginInfo.loginTypes) {
                if (loginType.isIncludedIn(loginInfo.loginAccounts)) {
                    ThirdApiRouter.onApiEvent(activity, loginType.getCode());
                }
            }
        }
    }
}
