/*
 * Turns an integer page type and a wrapped payload into the ActivityHandler that runs that page.
 * create maps most types straight to a handler class and sends the login types through
 * createForCode. createForCode picks between a saved quick-login account, an explicit login
 * method, a first-time login and the plain login screen. It decides from SdkManager's session
 * state and the login record stored in AccountDatabase. createForLoginType is the shared last step
 * that maps a LoginType to a LoginDelegate or a WebLoginController.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.minor.VerifyActivity;
import com.netease.mpay.oversea.payment.PaymentWebActivity;
import com.netease.mpay.oversea.service.AccountDatabase;

public class HandlerFactory {
    /**
     * Carries any BaseData through code typed as LoginData; the wrapper's own LoginData fields are
     * placeholders, and the real payload is the data field.
     */
    public static class TransmissionDataWrapper extends TransmissionData.LoginData {

        TransmissionData.BaseData data;

        public TransmissionDataWrapper(TransmissionData.BaseData data) {
            // A null callback makes the superclass store callbackId -1 and register nothing in the
            // shared login map.
            super(LoginMode.LOGIN, null);
            this.data = data;
        }

        /**
         * Yields the payload only when it is LoginData; for null or any other subtype it returns
         * null, and create passes that null straight to the handler constructor.
         */
        TransmissionData.LoginData getLoginData() {
            if (data == null)
                return null;

            if (data instanceof TransmissionData.LoginData) {
                return (TransmissionData.LoginData) data;
            }

            return null;
        }

        TransmissionData.VerifyWebData getVerifyWebData() {
            if (data == null)
                return null;

            if (data instanceof TransmissionData.VerifyWebData) {
                return (TransmissionData.VerifyWebData) data;
            }

            return null;
        }

        /**
         * The callback is picked by the payload's runtime type, and a code of -1 becomes that
         * callback's own unknown constant. For example, notifyFailure(-1, r) on login data calls
         * onFailure(ERR_UNKNOWN, r), while notifyFailure(5, r) passes 5 through. Feedback
         * callbacks get neither code nor reason, and ApiLoginData or VerifyWebData payloads
         * trigger no call.
         */
        public void notifyFailure(int code, String reason) {
            if (data == null)
                return;

            if (data instanceof TransmissionData.LoginData) {
                MpayLoginCallback cb = ((TransmissionData.LoginData) data).getCallback();
                if (cb != null)
                    cb.onFailure(-1 == code ? MpayLoginCallback.ERR_UNKNOWN : code, reason);
            } else if (data instanceof TransmissionData.FeedbackData) {
                FeedbackCallback cb = ((TransmissionData.FeedbackData) data).getCallback();
                if (cb != null)
                    cb.onFailure();
            } else if (data instanceof TransmissionData.PaymentWebData) {
                PaymentCallback cb = ((TransmissionData.PaymentWebData) data).getCallback();
                if (cb != null)
                    cb.onPaymentFinish(-1 == code ? PaymentCallback.PAY_UNKNOWN : code);
            }
        }
    }


    /**
     * Unknown types return null, and 15 and 17 build the same WebLoginController. The wrapper must
     * be non-null for every type that reads it (0, 15, 17, 24 and 27 to 33 except 31), while 7,
     * 20, 23, 26 and 31 need only the activity.
     */
    public static ActivityHandler create(Activity activity, int type, TransmissionDataWrapper wrapper) {
        switch (type) {
            case 0:
                return createForCode(activity, type, wrapper.getLoginData());
            case 15:
                return new WebLoginController(activity, wrapper.getLoginData());
            case 17:
                return new WebLoginController(activity, wrapper.getLoginData());
            case 7:
                return new NavigationPage(activity);
            case 20:
                return new PermissionRequestPage(activity);
            case 26:
                return new FeedbackPage(activity);
            case 27:
            case 28:
            case 29:
            case 30:
                return createForCode(activity, type, wrapper.getLoginData());
            case 23:
                return new PaymentWebActivity(activity);
            case 24:
                return createForCode(activity, type, wrapper.getLoginData());
            case 31:
                return new ThirdPartyLoginActivity(activity);
            case 32:
                return new VerifyWebPage(activity, wrapper.getVerifyWebData());
            case 33:
                return new VerifyActivity(activity, wrapper.getLoginData());
            default:
                return null;
        }
    }

    private static ActivityHandler createForCode(Activity activity, int type, TransmissionData.LoginData data) {
        Intent it = activity.getIntent();
        // 登陆时检测本地Session是否有效,有效则自动登陆
        if (type == 30) {
            // Type 30 may yield null when no usable saved account is found.
            return createForSavedLogin(activity, data);
        } else if (type == 27) {
            LoginType loginType = LoginType.fromCode(it.getIntExtra("login_type", LoginType.GUEST.getCode()));
            return createForLoginType(activity, loginType, data);
        }
        //游客登录和google登录
        if ((!SdkManager.getSession().isConfigLoaded() && (type != 28)) && (type != 29)) {
            return createForNewLogin(activity, data);
        } else {
            LoginInfo loginInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
            // A missing record, auto-login switched off or a record flagged for verification all
            // lead to the login screen; the cast requires the activity to be a FragmentActivity.
            if (loginInfo == null || !SdkManager.getSession().canAutoLogin.get() || loginInfo.needVerify) {
                return new OverseaLoginActivity((FragmentActivity) activity);
            }
            if (TextUtils.isEmpty(loginInfo.token)) {
                // A tokenless record is replayed through its login method only if that channel is
                // enabled. The new AUTO_LOGIN data reuses the caller's callback, so data must be
                // non-null here.
                if (SdkManager.getSession().isChannelEnabled(loginInfo.loginType)) {
                    loginInfo.refreshLoginType();
                    Logger.info("new LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "***") +
                            "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                    return createForLoginType(activity, loginInfo.loginType, new TransmissionData.LoginData(LoginMode.AUTO_LOGIN, data.getCallback()));
                } else {
                    // Clearing canAutoLogin makes later calls stop at the check above instead of
                    // trying this channel again.
                    SdkManager.getSession().canAutoLogin.set(false);
                    return new OverseaLoginActivity((FragmentActivity) activity);
                }
            } else {
                Logger.info("LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "***") +
                        "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                return new LoginDelegate(activity, LoginType.TOKEN,
                        new TransmissionData.LoginData(LoginMode.AUTO_LOGIN, data.getCallback()));
            }
        }
    }

    /**
     * 按登录方式创建登录界面
     */
    public static ActivityHandler createForLoginType(Activity activity, LoginType loginType, TransmissionData.LoginData data) {
        // PSN, Steam and inherit first overwrite data.token with the matching session label,
        // changing the caller's object, so data must be non-null for them; any unlisted type gets
        // a LoginDelegate for that type.
        switch (loginType) {
            case GUEST:
                return new LoginDelegate(activity, LoginType.GUEST, data);
            case GOOGLE:
                return new LoginDelegate(activity, LoginType.GOOGLE, data);
            case PSN:
                data.token = SdkManager.getSession().getPsnLabel();
                return new WebLoginController(activity, loginType, data);
            case STEAM:
                data.token = SdkManager.getSession().getSteamLabel();
                return new WebLoginController(activity, loginType, data);
            case INHERIT:
                data.token = SdkManager.getSession().getInheritLabel();
                return new WebLoginController(activity, loginType, data);
            default:
                return new LoginDelegate(activity, loginType, data);
        }
    }

    /**
     * Finds the quick-login entry for data.account and returns null when there is none or its uid
     * is empty. A saved token is reused unless the mode is QUICK_LOGIN_GUIDE. For example, an
     * entry with a token in QUICK_LOGIN_GUIDE mode goes to createForLoginType with the caller's
     * data unchanged.
     */
    private static ActivityHandler createForSavedLogin(Activity activity, TransmissionData.LoginData data) {
        String gameId = SdkManager.getInstance().getGameId();
        LoginInfo loginInfo = null;
        AccountResult account = null;
        account = new AccountDatabase(activity, gameId).getQuickLogin().find(data.account);
        if (account != null) {
            loginInfo = account.getLoginInfo();
        }

        if (loginInfo == null || TextUtils.isEmpty(loginInfo.uid)) {
            return null;
        }
        if (!TextUtils.isEmpty(loginInfo.token) && (data.loginType != LoginMode.QUICK_LOGIN_GUIDE)) {
            return new LoginDelegate(activity, LoginType.TOKEN, data);
        } else {
            Logger.info("new LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "***") +
                    "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
            return createForLoginType(activity, loginInfo.loginType, data);
        }
    }

    /**
     * With a stored uid, the record is resumed with the caller's data: by token when one is saved,
     * otherwise by its refreshed login method.
     */
    private static ActivityHandler createForNewLogin(Activity activity, TransmissionData.LoginData data) {
        String gameId = SdkManager.getInstance().getGameId();
        LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
        MpayLoginCallback callback = data.getCallback();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.uid)) {
            if (!TextUtils.isEmpty(loginInfo.token)) {
                return new LoginDelegate(activity, LoginType.TOKEN, data);
            } else {
                loginInfo.refreshLoginType();
                Logger.info("new LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "***") +
                        "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                return createForLoginType(activity, loginInfo.loginType, data);
            }
        } else {
            Logger.info("====new account login=====");
            // With no record, an empty stored app id and the Google channel enabled give a Google
            // login in QUERY mode. Every other case starts a guest login in LOGIN mode, and both
            // reuse the caller's callback.
            if (TextUtils.isEmpty(new AccountDatabase(activity, gameId).getLogin().getAppId())) {
                if (SdkManager.getSession().isChannelEnabled(LoginType.GOOGLE)) {
                    return createForLoginType(activity, LoginType.GOOGLE, new TransmissionData.LoginData(LoginMode.QUERY, callback));
                } else {
                    return createForLoginType(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginMode.LOGIN, callback));
                }
            } else {
                return createForLoginType(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginMode.LOGIN, callback));
            }
        }
    }
}
