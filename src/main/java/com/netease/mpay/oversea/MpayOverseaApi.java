/*
 * Exposes the SDK to a game as one object that holds the host Activity, its application context
 * and the game id, and every entry point works from these three fields. The constructor must run
 * first: it sets up the image cache, the skin manager and SdkManager. The UI entry points share
 * one pattern. They reject a null callback, ask ActionThrottle whether the call came too soon,
 * launch a page through ActivityLauncher, and pass a wrapper callback that forwards each event to
 * the caller, records the login mode on success and stops Line Game tracking on logout. Stored
 * login and device data are re-read from a new AccountDatabase on each call, so nothing is cached
 * here. Role sync uses a static hash in DefaultValues to skip repeat uploads, and payment creates
 * an order before it opens the payment page.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.DefaultValues;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.account.request.SignedUrlRequest;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.refresh.Refresher;
import com.netease.mpay.oversea.auth.refresh.TokenRefresher;
import com.netease.mpay.oversea.auth.task.AccountTask;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.channel.ActionThrottle;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.feedback.FeedbackTask;
import com.netease.mpay.oversea.feedback.RoleInfoUploadTask;
import com.netease.mpay.oversea.feedback.request.RolesResult;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.image.cache.BitmapCache;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.payment.CreateOrderTask;
import com.netease.mpay.oversea.payment.response.CreateOrderResponse;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.init.StartupFlow;
import com.netease.mpay.oversea.thirdapi.LineGameApi;
import com.netease.mpay.oversea.ui.LoginHelper;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.TokenLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class MpayOverseaApi {

    /**
     * Keys accepted by presentUserCenterFromViewController; any other non-null string opens the
     * user center.
     */
    public static final String PAGE_BIND = "bind";
    public static final String PAGE_SWITCH_ACCOUNT = "switch";
    public static final String PAGE_SECURITY_EMAIL = "security_email";
    public static final String PAGE_RESTORE_ACCOUNT = "restore_account";
    public static final String PAGE_USER_CENTER = "user_center";

    /**
     * Used to launch every page and to open AccountDatabase; most methods read it without a null
     * check.
     */
    private Activity activity;
    /**
     * Taken once in the constructor and used only by updateConfig; it stays null when the
     * constructor gets a null activity.
     */
    private Context appContext;
    /**
     * Copied from the config and replaced by updateConfig, so later calls use the newest game id.
     */
    private String gameId;

    /**
     * The config must not be null, since its gameId is read at once; the activity may be null for
     * the context lookup, but it is still handed to the three initialisers.
     */
    public MpayOverseaApi(Activity activity, String udid, GameConfig config) {

        this.activity = activity;
        // Guarded so that a null activity leaves the context null here instead of failing at this
        // line.
        this.appContext = activity == null ? null : activity.getApplicationContext();
        this.gameId = config.gameId;

        // The bitmap cache and skin manager are set up with the activity before SdkManager gets
        // the device id and config.
        BitmapCache.getInstance().init(activity, this.gameId);
        SkinManager.getInstance().init(activity, null);

        SdkManager.getInstance().init(this.activity, udid, config);
    }

    /**
     * Static, so the host can check Line Game support before it builds this object.
     */
    public static boolean initLineGame(Activity activity){
        return LineGameApi.isSupported2(activity);
    }

    /**
     * 利用已登录信息，进行token登录鉴权
     * @param loginCallback 回调
     */
    public void autoLogin(final MpayLoginCallback loginCallback){
        // The whole body sits in a try block so that the checked exception for a null callback can
        // leave through sneakyThrow, even though the method declares none.
        try {
            if(loginCallback == null) throw new Exception("LoginCallback is null");

            // A call that comes too soon gets failure 1000 and launches nothing.
            if (ActionThrottle.isCallerTooFrequent()) {
                loginCallback.onFailure(1000, "you have already called autoLogin().");
                return;
            }

            // Auto login opens the default page in AUTO_LOGIN mode. The wrapper passes dialog,
            // failure, success and logout events to the caller.
            ActivityLauncher.launchDefault(activity, new TransmissionData.LoginData(LoginMode.AUTO_LOGIN, new TokenLoginPage.TokenLoginCallback() {
                @Override
                public void onTokenLogin(LoginInfo loginInfo) {
                    // A token login is not forwarded. It is handled here by building a Refresher
                    // from the activity, the game id and the login info that was received, and
                    // running refresh.
                    Refresher refresher = new Refresher(activity, gameId, loginInfo);
                    refresher.refresh();
                }

                @Override
                public void onDialogFinish(User user) {
                    loginCallback.onDialogFinish(user);
                }

                @Override
                public void onFailure(int code, String message) {
                    loginCallback.onFailure(code, message);
                }

                @Override
                public void onLoginSuccess(User user) {
                    // The stored login is recorded as AUTO_LOGIN before the caller hears of the
                    // success.
                    recordLoginType(LoginMode.AUTO_LOGIN);
                    loginCallback.onLoginSuccess(user);
                }

                @Override
                public void onUserLogout() {
                    loginCallback.onUserLogout();
                    // Tracking is turned off only after the caller has been told about the logout.
                    LineGameGrowthy.getInstance().disableTrackUser();
                }
            }));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 绑定三方渠道账号
     * @param channelType
     * @param loginCallback
     */
    public void bind(final int channelType, final MpayBindCallback loginCallback) throws Exception {

        // A null callback fails here with an exception, before the throttle is asked.
        if(loginCallback == null) throw new Exception("MpayBindCallback is null");

        // Bind answers a call that comes too soon with code 1005, not the 1000 the login methods
        // use.
        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1005, "you have already called bind().");
            return;
        }

        // This check comes after the throttle, so a throttled call with a finishing activity still
        // returns through the callback without throwing.
        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        // When the settings turn binding off, the caller gets 1006 with a null message.
        if (SdkManager.getSettings().bindDisabled) {
            loginCallback.onFailure(1006, null);
            return;
        }

        // The wrapper records API_BIND on success and stops tracking on logout. The permission
        // path below uses the same wrapper.
        final MpayBindCallback bindCallback = new MpayBindCallback() {
            @Override
            public void onBindSuccess(User user) {
                recordLoginType(LoginMode.API_BIND);
                loginCallback.onBindSuccess(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        };

        // Bind goes ahead at once when storage permission is already granted. Otherwise the
        // permission page is shown first.
        if(SdkManager.getSession().isStoragePermissionGranted(activity)){
            LoginHelper.bindAccount(activity, gameId, channelType, bindCallback);
        }else{
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    // The granted flag is ignored, so bind runs whether or not the user allowed
                    // the permission.
                    LoginHelper.bindAccount(activity, gameId, channelType, bindCallback);
                }
            });
        }
    }

    /**
     * 解除三方渠道账号绑定
     * @param channelType
     * @param unBindCallback
     */
    public void unBind(final int channelType, final UnBindCallback unBindCallback) throws Exception {

        // Same order of checks as bind: callback, throttle, activity, then the bind-disabled
        // setting.
        if(unBindCallback == null) throw new Exception("UnBindCallback is null");

        // Unbind uses its own throttle code, 3005.
        if (ActionThrottle.isCallerTooFrequent()) {
            unBindCallback.onFailure(3005, "you have already called unbind().");
            return;
        }

        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        // Shares code 1006 with bind when binding is turned off.
        if (SdkManager.getSettings().bindDisabled) {
            unBindCallback.onFailure(1006, null);
            return;
        }

        // The caller's callback goes straight to the helper, so unbind records no login mode.
        if(SdkManager.getSession().isStoragePermissionGranted(activity)){
            LoginHelper.unbindAccount(activity, gameId, channelType, unBindCallback);
        }else{
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    // As in bind, unbind runs after the permission page whatever the user chose.
                    LoginHelper.unbindAccount(activity, gameId, channelType, unBindCallback);
                }
            });
        }
    }

    /**
     * 向目标渠道发起鉴权，获取三方凭证
     *
     * @param channelType
     * @param callback
     * @return 是否有效
     */
    public boolean getThirdPartyCredentials(final int channelType, final SyncApiAuthCallback callback) {

        // Returns the helper's boolean unchanged. There is no throttle or null check here, and the
        // result arrives through the callback.
        return LoginHelper.syncApiAuth(activity, gameId, channelType, callback);
    }

    /**
     * 获取三方平台凭证信息
     * @param channelType
     * @return 鉴权信息
     */
    public String getThirdPartyCredentialsInfo(final int channelType){
        // Returns the helper's token string for the channel; there is no null check on the
        // activity.
        return LoginHelper.getThirdPartyToken(activity, gameId, channelType);
    }


    /**
     * 检查三方渠道鉴权是否有效
     *
     * @param channelType
     * @param callback
     * @return 是否有效
     */
    public boolean isThirdPartyAuthValid(final int channelType, final CheckApiAuthCallback callback) {
        // Passes straight to the helper, like the other two third-party credential calls.
        return LoginHelper.checkApiAuth(activity, gameId, channelType, callback);
    }


    /**
     * 显示登录框进行登录
     * @param loginCallback
     */
    public void login(final MpayLoginCallback loginCallback) throws Exception{
        // Declares Exception, so unlike autoLogin it needs no sneakyThrow wrapper.
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have already called login().");
            return;
        }

        // Opens the login page in LOGIN mode. Its callback has the same token-login hook as
        // autoLogin.
        ActivityLauncher.launchMode28(activity, new TransmissionData.LoginData(LoginMode.LOGIN,
                new TokenLoginPage.TokenLoginCallback(){
                    @Override
                    public void onTokenLogin(LoginInfo loginInfo) {
                        // A token login triggers a local refresh, just as in autoLogin.
                        Refresher refresher = new Refresher(activity, gameId, loginInfo);
                        refresher.refresh();
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        loginCallback.onDialogFinish(user);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        loginCallback.onFailure(code, message);
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        // Records LOGIN mode before notifying the caller.
                        recordLoginType(LoginMode.LOGIN);
                        loginCallback.onLoginSuccess(user);
                    }

                    @Override
                    public void onUserLogout() {
                        loginCallback.onUserLogout();
                        LineGameGrowthy.getInstance().disableTrackUser();
                    }
                }
        ));
    }


    /**
     * 调用相应登录方式的SDK启动登录
     * @param loginChannel
     * @param loginCallback
     */
    public void channelLogin(final int loginChannel, final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have already called channelLogin().");
            return;
        }

        // Turns the int channel into a LoginType so unsupported channels fail before any page
        // opens.
        com.netease.mpay.oversea.login.model.LoginType ltype = com.netease.mpay.oversea.login.model.LoginType.fromCode(loginChannel);
        if (com.netease.mpay.oversea.login.model.LoginType.UNKNOWN == ltype) {
            // An unknown channel gets 1003 with a localized message read from the activity.
            loginCallback.onFailure(1003, activity.getString(R.string.netease_mpay_oversea__login_channel_not_support));
            return;
        }

        // The raw channel number goes to the launcher, in LOGIN_BIND mode. The wrapper is a plain
        // MpayLoginCallback, so there is no token-login hook.
        ActivityLauncher.launchLoginWithType(activity, loginChannel, new TransmissionData.LoginData(LoginMode.LOGIN_BIND, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                recordLoginType(LoginMode.LOGIN_BIND);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /** 进入账号绑定中心界面
     * @param loginCallback
     */
    public void openBindCenter(final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have called openBindCenter().");
            return;
        }

        // Binding needs an account that is already logged in; the current login is read fresh from
        // storage.
        LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getCurrentLoginInfo();
        // With no valid login, an alert is shown and the caller gets 1003 only once the dialog
        // completes.
        if (loginInfo == null || !loginInfo.isValid()) {
            final ErrorInfo error = new ErrorInfo(1003,
                    activity.getString(R.string.netease_mpay_oversea__bind_error_required_login));
            DialogHelper.AlertDialogs.fromConfig(activity, error,
                    new DialogHelper.DialogCallback() {
                @Override
                public void onComplete() {
                    loginCallback.onFailure(1003, error.message);
                }
            }).execute();
            return;
        }

        // Opens the bind page in BIND_USER mode and records that mode on success.
        ActivityLauncher.launchBind(activity, new TransmissionData.LoginData(LoginMode.BIND_USER, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                recordLoginType(LoginMode.BIND_USER);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /** 生成迁移码
     * @param loginCallback
     * @throws Exception
     */
    public void generateMigrateCode(final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have already called generateMigrateCode().");
            return;
        }

        // Both the device record and the current login are needed to sign the migration URL.
        AuthInfo authInfo = new AccountDatabase(activity, this.gameId).getDevice().getDeviceInfo();
        LoginInfo curUser = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();

        // Fails with 1006 and an empty message when the device id is missing or empty, or when no
        // valid login exists.
        if (authInfo == null || TextUtils.isEmpty(authInfo.deviceId) || curUser == null || !curUser.isValid()) {
            loginCallback.onFailure(1006, "");
            return;
        }

        // The signed URL combines the game id, the device id and the current uid.
        String url = SignedUrlRequest.MigrateCodeGenerateUrl.buildUrl(activity, this.gameId, authInfo.deviceId, curUser.uid);
        // Shown as a dynamic web page with an empty string in place of a title.
        ActivityLauncher.launchMode15(activity, new TransmissionData.LoginData(LoginMode.DYNAMIC_WEB, url, "", new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                // Dialog close, failure and success all reach the caller as onDialogFinish(null),
                // so the user and failure code never pass through; only logout is forwarded as
                // itself.
                if (null != loginCallback) {
                    loginCallback.onDialogFinish(null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (null != loginCallback) {
                    loginCallback.onDialogFinish(null);
                }
            }

            @Override
            public void onLoginSuccess(User user) {
                // A success here is recorded as INHERIT_LOGIN.
                recordLoginType(LoginMode.INHERIT_LOGIN);
                if (null != loginCallback) {
                    loginCallback.onDialogFinish(null);
                }
            }

            @Override
            public void onUserLogout() {
                if (null != loginCallback) {
                    loginCallback.onUserLogout();
                }
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /** 使用迁移码登录
     * @param loginCallback
     * @throws Exception
     */
    public void migrateCodeLogin(final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have already called migrateCodeLogin().");
            return;
        }

        // Opens the inherit page with null URL and title. Every event is forwarded unchanged.
        ActivityLauncher.launchInherit(activity, new TransmissionData.LoginData(LoginMode.INHERIT_LOGIN, null, null, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                // Records INHERIT_LOGIN, the same mode that generateMigrateCode uses.
                recordLoginType(LoginMode.INHERIT_LOGIN);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /** 上传当前角色信息
     * @param roleInfo
     */
    public void syncRoleInfo(String loginInfoId, HashMap<String, String> roleInfo) {
        // A missing activity, an empty login id or an empty role map returns at once, with no
        // callback and no log.
        if(activity == null
            || TextUtils.isEmpty(loginInfoId)
            || roleInfo == null || roleInfo.isEmpty()) {
            return;
        }

        // The description is used only for logging and the debug dialog; if building it fails, it
        // stays empty.
        String roleInfoDescription = "";
        try {
            roleInfoDescription = RoleInfoKeys.getRoleInfo(roleInfo);
        } catch (Exception ignore){}

        Logger.log("Enter syncRoleInfo \n" + roleInfoDescription);

        // May be null when the map has no role_id key, and it is passed on as it is.
        String roleId = roleInfo.get("role_id");
        String roleExtra;
        String roleInfoHash;

        try {
            // The map is turned into JSON text, which is both the uploaded extra data and the
            // input to the hash.
            JSONObject jsonObject = new JSONObject(roleInfo);
            roleExtra = jsonObject.toString();
            // The hash is stored as hex so it can be compared as a string with the last one sent.
            roleInfoHash = CryptoUtil.toHex(CryptoUtil.hash(roleExtra.getBytes()));
            // 与上次同步的角色信息相同时不再上传
            if (DefaultValues.lastRoleInfoHash.equals(roleInfoHash)) {
                // The last hash lives in DefaultValues and not in this object, so duplicates are
                // skipped for any instance in the same process.
                return;
            }
        } catch (Exception e) {
            Logger.logError(e);
            return;
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            return;
        } catch (Throwable ignored) {
            return;
        }

        // The upload needs a valid current login; after logout it is skipped.
        LoginInfo curUser = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();

        if (curUser == null || !curUser.isValid()) {
            Logger.log("Enter syncRoleInfo, user has logout");
            return;
        }

        // Info for a different uid than the one logged in is dropped, so stale role data cannot be
        // sent for another account.
        if (!curUser.uid.equals(loginInfoId)) {
            return;
        }

        // When a quick-login entry exists for the uid, its server and nickname are updated from
        // host_name and nickname and saved again.
        AccountResult curAccount = new AccountDatabase(activity, this.gameId).getQuickLogin().find(curUser.uid);
        if (curAccount != null) {
            curAccount.updateRole(roleInfo.get("host_name"), roleInfo.get("nickname"));
            new AccountDatabase(activity, this.gameId).getQuickLogin().save(curAccount);
        }

        // The hash is stored before the upload starts, so a second identical call made while the
        // first is in flight is skipped. An empty hash is stored as NONE.
        DefaultValues.lastRoleInfoHash = TextUtils.isEmpty(roleInfoHash) ? "NONE" : roleInfoHash;
        final String finalRoleInfoDescription = roleInfoDescription;
        RoleInfoUploadTask task = new RoleInfoUploadTask(activity, gameId, curUser,
                roleId, roleExtra,
                new RoleInfoUploadTask.UploadCallback() {

                    // Always logs the frame lines. The dialog shows only in debug mode, on the
                    // main thread, with a live activity.
                    private void showResult(final String title, final String body) {
                        Logger.log("*****************" );

                        if (SdkManager.getInstance().isDebug() && activity != null) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                DialogHelper.AlertDialogs.simpleDialog(activity,
                                        title + "\n" + body,
                                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                                        null).execute();
                            }
                        }

                        Logger.log("*****************" );
                    }

            @Override
            public void onRoleUploadFailed(int errCode, String errReason, String response) {
                // Resetting to NONE makes the next call with the same data upload again. For
                // example, a call that fails and then an identical call both reach the task.
                DefaultValues.lastRoleInfoHash = "NONE";
                showResult(response, errReason);
            }

                    @Override
                    public void onRoleUploaded(RolesResult rolesResult, String response) {
                        // The debug result shows only when a parsed result came back.
                        if (rolesResult != null) {
                            showResult(response, finalRoleInfoDescription);
                        }
                    }
                });
        task.start();
    }


    /**
     * 查询sdk内是否存在缓存帐号，判断是否需要autoLogin()
     * @param checkCallback
     */
    public void shouldAutoLogin(final CheckAutoLoginCallback checkCallback) throws Exception {

        // Both checks throw, instead of answering false through the callback.
        if (checkCallback == null) {
            throw new Exception("CheckAutoLoginCallback is null");
        }

        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        try {
            // The loading dialog is shown before the startup flow. Each exit below dismisses it
            // before answering.
            LoadingDialog.getInstance().show(activity);
            // A startup error is reported as no auto login, not as a failure.
            new StartupFlow().start(activity, new SdkManager.ErrorCallback() {
                @Override
                public void onError(int errorCode, String responseContent) {
                    LoadingDialog.getInstance().dismiss();
                    checkCallback.shouldAutoLogin(false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance().dismiss();
                    // After startup, the answer is whether a stored login exists. That check waits
                    // for the permission page when storage permission is missing.
                    if(SdkManager.getSession().isStoragePermissionGranted(activity)){
                        boolean isLoggedIn = LoginHelper.isLoggedIn(activity, gameId);
                        checkCallback.shouldAutoLogin(isLoggedIn);
                    }else{
                        PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {
                                // The granted flag is ignored here as well, and the stored-login
                                // check still runs.
                                boolean isLoggedIn = LoginHelper.isLoggedIn(activity, gameId);
                                checkCallback.shouldAutoLogin(isLoggedIn);
                            }
                        });
                    }
                }
            });
        } catch (Exception e){
            LoadingDialog.getInstance().dismiss();
            checkCallback.shouldAutoLogin(false);
        }
    }

    /** 打开用户中心
     * @param loginCallback
     */
    public void openUserCenter(final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have called presentAccountSwitch().");
            return;
        }

        // Opens the home page in USER_CENTER mode, with the same forwarding wrapper as the other
        // pages.
        ActivityLauncher.launchHome(activity, new TransmissionData.LoginData(LoginMode.USER_CENTER, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                // Records USER_CENTER on success.
                recordLoginType(LoginMode.USER_CENTER);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }


    /** 打开账号切换界面
     * @param loginCallback
     */
    public void presentAccountSwitch(final MpayLoginCallback loginCallback) throws Exception {
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have already called presentAccountSwitch().");
            return;
        }

        // Opens the switch page in SWITCH_ACCOUNT mode.
        ActivityLauncher.launchSwitch(activity, new TransmissionData.LoginData(LoginMode.SWITCH_ACCOUNT, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                // Records SWITCH_ACCOUNT on success.
                recordLoginType(LoginMode.SWITCH_ACCOUNT);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /**
     * 前往拉起对应的用户中心的页面
     *
     * @param userCenterType 用户中心类型
     * @param loginCallback  回调接口
     */
    public void presentUserCenterFromViewController(final String userCenterType, final MpayLoginCallback loginCallback) {
        // The try block lets the checked exceptions of the page methods leave through sneakyThrow
        // without a throws clause.
        try {
            if (loginCallback == null) {
                throw new Exception("LoginCallback is null");
            }
            // A switch on a String throws NullPointerException when the type is null, and that
            // exception is rethrown to the caller.
            switch (userCenterType) {
                case PAGE_BIND:
                    openBindCenter(loginCallback);
                    break;
                case PAGE_SWITCH_ACCOUNT:
                    presentAccountSwitch(loginCallback);
                    break;
                case PAGE_SECURITY_EMAIL:
                    openSecurityEmail(loginCallback);
                    break;
                case PAGE_RESTORE_ACCOUNT:
                    openRestoreAccount(loginCallback);
                    break;
                // The explicit user_center case and every unknown key fall to the same call.
                case PAGE_USER_CENTER:
                default:
                    openUserCenter(loginCallback);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 开启在线服务的反馈页面
     *
     * @param feedbackCallback 回调接口
     */
    public void openFeedback(final FeedbackCallback feedbackCallback){
        // With a missing or finishing activity, nothing happens and the callback is not called.
        if(activity==null || activity.isFinishing()){
            return;
        }

        LoginInfo curUser = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();
        // The callback is optional: with no valid login it gets onFailure only when it is not
        // null.
        if (curUser == null || !curUser.isValid()) {
            if (null != feedbackCallback) {
                feedbackCallback.onFailure();
            }
            return;
        }

        // Feedback data carries the callback to the feedback page, which may also be null.
        ActivityLauncher.launchFeedback(activity, new TransmissionData.FeedbackData(feedbackCallback));
    }

    public void openLVULayout(final MpayLoginCallback loginCallback){
        // The caller's callback is passed with no wrapper, so no login mode is recorded and
        // tracking is not stopped. There is also no throttle or null check.
        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.LOGIN, loginCallback);

        // The page is picked by the key lvu_person_info.
        ActivityLauncher.launchNavContent(activity, "lvu_person_info", data);
    }

    /**
     * Private, and called here only from presentUserCenterFromViewController for the
     * restore_account key.
     */
    private void openRestoreAccount(final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have called openRestoreAccount().");
            return;
        }

        // Opens the restore page in RESTORE_ACCOUNT mode. Unlike the bind center, it does not need
        // an existing login.
        ActivityLauncher.launchRestoreAccount(activity, new TransmissionData.LoginData(LoginMode.RESTORE_ACCOUNT, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                recordLoginType(LoginMode.RESTORE_ACCOUNT);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /**
     * Private, and reached only through the security_email key.
     */
    private void openSecurityEmail(final MpayLoginCallback loginCallback) throws Exception{
        if(loginCallback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            loginCallback.onFailure(1000, "you have called openSecurityEmail().");
            return;
        }

        LoginInfo loginInfo = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();
        // With no valid login, an alert is shown and the caller gets 1006 after it is closed.
        if (loginInfo == null || !loginInfo.isValid()) {
            final ErrorInfo errorInfo = new ErrorInfo(1006,
                    activity.getString(R.string.netease_mpay_oversea__no_account));

            DialogHelper.AlertDialogs.fromConfig(activity, errorInfo,
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onComplete() {
                            loginCallback.onFailure(1006, errorInfo.message);
                        }
                    }).execute();
            return;
        }

        // Records SECURITY_EMAIL when the page reports success.
        ActivityLauncher.launchSecurityEmail(activity, new TransmissionData.LoginData(LoginMode.SECURITY_EMAIL, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                loginCallback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String message) {
                loginCallback.onFailure(code, message);
            }

            @Override
            public void onLoginSuccess(User user) {
                recordLoginType(LoginMode.SECURITY_EMAIL);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameGrowthy.getInstance().disableTrackUser();
            }
        }));
    }

    /**
     * Reads getLoginInfo, not getCurrentLoginInfo, and starts an AccountTask only when that record
     * is valid; otherwise it does nothing.
     */
    private void recordLoginType(LoginMode type){
        LoginInfo loginInfo = new AccountDatabase(activity, this.gameId).getLogin().getLoginInfo();
        if (loginInfo != null && loginInfo.isValid()) {
            // Uses the game id held by SdkManager, not this object's field, together with the
            // stored uid, token and login type.
            new AccountTask(activity, SdkManager.getInstance().getGameId(), type, loginInfo.uid,
                    loginInfo.token, loginInfo.loginType, false, null).start();
        }
    }

    /**
     * get user data after login success
     * @return
     */
    public User getCurrentUser(){
        // Gives null, and reads no storage, when the activity is missing or finishing.
        if (null == activity || activity.isFinishing()) {
            return null;
        }

        AuthInfo authInfo = new AccountDatabase(activity, this.gameId).getDevice().getDeviceInfo();
        LoginInfo curUser = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();

        User user = null;
        // A user is built only when the stored login needs no verification and a device id exists.
        // isValid is not checked here.
        if(curUser != null && !curUser.needVerify && authInfo != null && authInfo.deviceId != null){
            // Maps the stored login types to an int array for the public User object.
            user = new User(curUser.uid, curUser.loginToken, curUser.loginType.getCode(),
                authInfo.deviceId, curUser.securityEmail,
                com.netease.mpay.oversea.login.model.LoginType.toIntArray(curUser.loginTypes));
        }
        return user;
    }

    public int getLastLoginType(){
        // Reports 0 when binding is turned off, whatever type is stored.
        if(SdkManager.getSettings().bindDisabled){
            return 0;
        }

        // Otherwise gives the code of the stored login type, read fresh from storage.
        return new AccountDatabase(activity, this.gameId).getLogin().getLoginType().getCode();
    }

    public String getLineGameAccount() {
        // Passes through the user id from LineGameGrowthy.
        return LineGameGrowthy.getInstance().getUserId();
    }

    /**
     * 登出
     */
    public void logout(){
        try {
            // Logout first runs the startup flow. An error there is swallowed, so nothing is
            // unbound.
            new StartupFlow().start(activity, new SdkManager.ErrorCallback() {
                @Override
                public void onError(int errorCode, String responseContent) {}
            }, new Runnable() {
                @Override
                public void run() {
                    // Unbinds every third-party account for the game, then stops tracking.
                    LoginHelper.unbindAllThirdParty(activity, gameId);
                    LineGameGrowthy.getInstance().disableTrackUser();
                }
            });
        } catch (Exception ignore){}
    }

    //用于刷新token
    public void refresh(final RefreshCallback callback) throws Exception{
        // Only a null callback throws before the throttle is asked.
        if(callback == null) throw new Exception("LoginCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            // A throttled refresh calls onFailure, which carries no code.
            callback.onFailure();
            return;
        }

        // This check runs after the throttle, so a throttled call never throws for a dead
        // activity.
        if(activity==null || activity.isFinishing()){
            throw new Exception("Activity is null or Activity is finishing");
        }

        LoginInfo loginInfo = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();
        // Refresh needs the SDK config to be loaded and a stored login; that login's isValid is
        // not checked.
        if(!SdkManager.getSession().isConfigLoaded() || loginInfo == null){
            callback.onFailure();
            return ;
        }

        // The refresher gets only the activity and takes the rest of its state elsewhere.
        TokenRefresher refresher = new TokenRefresher(activity);
        refresher.refresh(new RefreshCallback() {
            @Override
            public void onSuccess(User user) {
                // Only a successful refresh is recorded, as REFRESH; failure and logout pass
                // through unchanged.
                recordLoginType(LoginMode.REFRESH);
                callback.onSuccess(user);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onLogout() {
                callback.onLogout();
            }
        });
    }

    public boolean reset() {
        return false;
    }

    /**
     * 游戏内发起支付
     * @param request
     * @param callback
     */
    public void pay(final PaymentRequest request, final PaymentCallback callback)throws Exception {
        // Payment results are int codes. 2003 means throttled, 2001 means a bad request or a
        // failed order, and 2004 means a missing or rejected login.
        if(callback == null) throw new Exception("PaymentCallback is null");

        if (ActionThrottle.isCallerTooFrequent()) {
            callback.onPaymentFinish(2003);
            return;
        }

        // A null request or one that fails its own validity check ends with 2001 before storage is
        // read.
        if(request == null || !request.isValid()){
            callback.onPaymentFinish(2001);
            return;
        }

        LoginInfo loginInfo = new AccountDatabase(activity, this.gameId).getLogin().getCurrentLoginInfo();
        // A valid current login is needed before any order is created.
        if (loginInfo == null || !loginInfo.isValid()) {
            callback.onPaymentFinish(2004);
            return;
        }

        AuthInfo authInfo = new AccountDatabase(activity, this.gameId).getDevice().getDeviceInfo();
        // The device id falls back to an empty string when no device record exists.
        CreateOrderTask task = new CreateOrderTask(activity, gameId, authInfo != null ? authInfo.deviceId : "",
                loginInfo, request.payMethod, request.currency, request.orderId, request.goodsId, request.goodsName,
                request.goodsCount, request.price, request.orderInfo,
                new LoginCallback<CreateOrderResponse>(activity, this.gameId, LoginMode.PAYMENT) {

                    @Override
                    public void onError(int oldErrorCode, ErrorInfo errorInfo) {
                        // Errors and failures from order creation both map to 2001.
                        callback.onPaymentFinish(2001);
                    }

                    @Override
                    public void onLoginError(ErrorInfo errorInfo) {
                        // Login and role problems, and an unexpected login success, map to 2004.
                        callback.onPaymentFinish(2004);
                    }

                    @Override
                    public void onSuccess(CreateOrderResponse createOrderResponse) {
                        // A response with no order id counts as failed, code 2001. Otherwise the
                        // payment page opens with the order id and the caller's callback.
                        if(createOrderResponse == null
                                ||TextUtils.isEmpty(createOrderResponse.orderId)){
                            callback.onPaymentFinish(2001);
                        }else{
                            ActivityLauncher.launchPayment(activity, createOrderResponse.orderId, callback);
                        }
                    }

                    @Override
                    public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                        callback.onPaymentFinish(2004);
                    }

                    @Override
                    public void onFailure(int oldErrorCode, ErrorInfo errorInfo) {
                        callback.onPaymentFinish(2001);
                    }

                    @Override
                    public void onRoleError(ErrorInfo errorInfo) {
                        callback.onPaymentFinish(2004);
                    }
                });

        task.start();
    }

    public void updateConfig(GameConfig config) {

        // A null config is ignored. Otherwise the game id is replaced first, so later calls use
        // the new id, and then SdkManager applies the config with the application context.
        if (null != config) {
            gameId = config.gameId;
            SdkManager.getInstance().applyConfig(appContext, config);
        }
    }

    public void setSkinPath(String skinPath){
        // Passes to SdkManager; this object keeps no copy.
        SdkManager.getInstance().setSkinPath(skinPath);
    }

    public void setLanguage(GameLanguage language){
        // Passes to SdkManager; this object keeps no copy.
        SdkManager.getInstance().setLanguage(language);
    }

    /**
     * 调试模式开关
     */
    public void enableDebugMode(boolean debug) {
        // The debug flag also decides whether syncRoleInfo shows its result dialogs.
        SdkManager.getInstance().setDebug(debug);
    }

    /**
     * 是否允许请求SD卡权限
     *
     * @param enable
     */
    public void enableRequestSdcardPermission(boolean enable) {
        // Sets the SdkManager switch for asking for SD card permission.
        SdkManager.getInstance().setEnableRequestPermission(enable);
    }

    /**
     * 启用SD卡权限再请求逻辑
     *
     * @param enableRetry
     */
    public void enablePermissionRetry(boolean enableRetry) {
        // Sets the SdkManager switch for asking for SD card permission again.
        SdkManager.getInstance().setEnableRequestPermissionRetry(enableRetry);
    }

    /**
     * 图片数据保存开关
     */
    @Deprecated
    public void enableSaveImageData(boolean enable) {
        // Passes the image-save flag to SdkManager.
        SdkManager.getInstance().setSaveImage(enable);
    }

    public MpayFeedbackResult uploadEmail(String uid, String email) {

        // Returns the result of submitFeedback directly on the calling thread, with no activity or
        // login check.
        return FeedbackTask.submitFeedback(activity, gameId, uid, email);
    }

    // 将受检异常原样抛出，不做包装
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
