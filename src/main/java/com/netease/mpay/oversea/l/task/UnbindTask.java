/*
 * Unbinds one login platform from the user and rebuilds the local login record to match the
 * remaining bindings. runUnbind stores that record in userInfo, and dispatchResult saves it when
 * the result arrives. userInfo stays null when no login was current. The loading dialog shown by
 * the constructor stays up until dispatchResult dismisses it.
 */
package com.netease.mpay.oversea.l.task;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.LineGameGrowthy;
import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.account.request.GameUserInfoRequest;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.ApiResult.TaskResult;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.l.api.UnbindRequest;
import com.netease.mpay.oversea.l.api.UnbindResult;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public class UnbindTask extends BaseTask2 {
    private String userId;
    private String token;
    private LoginType platform;
    private LoginInfo userInfo;

    public UnbindTask(Activity activity, String gameId, String userId, String token, LoginType platform,
                      LoginCallback<UnbindResult> callback) {
        super(activity, gameId, userId, callback);
        // Shown at construction rather than when the task runs. It covers the whole life of the
        // task, since dispatchResult dismisses it on success and failure alike.
        LoadingDialog.getInstance().show(activity);


        this.userId = userId;
        this.token = token;
        this.platform = platform;
    }

    protected UnbindResult runUnbind(TaskArgs args) throws RequestException {
        RequestExecutor<UnbindResult> executor = new RequestExecutor<>(activity, gameId);
        UnbindResult unbindResult = executor.request(new UnbindRequest(args.getAccount().deviceId, userId, token, platform.getCode()));
        if (LoginType.LINE_GAME == platform) {
            LineGameGrowthy.getInstance().disableTrackUser();
        }
        LoginInfo previousInfo = args.client.getLogin().getCurrentLoginInfo();
        // With no current login there is nothing to rebuild. userInfo stays null, which
        // dispatchResult treats like a guest login.
        if (previousInfo == null) {
            return unbindResult;
        }
        ArrayList<LoginType> accountTypes = unbindResult.getAccountTypes();
        // Keeps the previous uid, tokens, age, minor and security-email data, and takes the
        // account, bound ids and types from the server. The login type becomes UNKNOWN only when
        // it was the platform just unbound: a user logged in through P who unbinds P gets UNKNOWN,
        // while unbinding another platform keeps P.
        userInfo = new LoginInfo.Builder(previousInfo.uid, previousInfo.token, previousInfo.loginToken, unbindResult.getAccount(),
                                           previousInfo.loginType == platform ? LoginType.UNKNOWN : previousInfo.loginType,
                                           unbindResult.getBoundIds(), accountTypes, previousInfo.quickLoginEnabled)
                .setPrevious(previousInfo)
                .setAgeStatus(previousInfo.ageStatus)
                .setMinorStatus(previousInfo.minorStatus)
                .setSecurityEmail(previousInfo.securityEmail)
                .markBindSource(LoginMode.BIND_USER)
                .build();
        // A nickname is set only when the session already caches an entry for this uid. The
        // entry's getToken value for the rebuilt login type is used.
        LoginResult2 sessionEntry = SdkManager.getSession().getEntry(previousInfo.uid);
        if (sessionEntry != null) {
            userInfo.nickname = sessionEntry.getToken(userInfo.loginType);

            // If the cached entry has no value for that type, the user info is fetched again,
            // cached under the uid and queried the same way. Any failure leaves the nickname null
            // without failing the unbind.
            if (userInfo.nickname == null) {
                try {
                    RequestExecutor<LoginResult2> userInfoRequestExecutor = new RequestExecutor<>(activity, gameId);
                    LoginResult2 loginResult = userInfoRequestExecutor.request(new GameUserInfoRequest(args.getAccount().deviceId, previousInfo.uid, previousInfo.token));
                    if (loginResult != null) {
                        SdkManager.getSession().putEntry(previousInfo.uid, loginResult);
                        userInfo.nickname = loginResult.getToken(userInfo.loginType);
                    }
                } catch (Exception e) {

                }
            }
        }
        return unbindResult;
    }
    @Override
    protected Object load(TaskArgs taskArgs) throws RequestException {
        return runUnbind(taskArgs);
    }

    @Override
    protected void dispatchResult(@NonNull TaskResult result, Callback2 callback) {
        if (result.success) {
            final boolean srcIsGuest = (userInfo == null || userInfo.loginType == LoginType.GUEST);
            // The login is saved immediately unless it is guest-like, the storage permission is
            // not ignored, permission requests are enabled and write access is not yet granted. In
            // that case the permission page comes first.
            if ((!srcIsGuest) || SdkManager.getSettings().ignoreStoragePermission || !SdkManager.getInstance().isEnableRequestPermission() || PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AccountDatabase database = new AccountDatabase(activity,gameId);
                database.getLogin().saveLogin(userInfo);
            } else {
                PermissionRequestPage.PermissionCallback permissionCallback = new PermissionRequestPage.PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AccountDatabase database = new AccountDatabase(activity,gameId);
                        database.getLogin().saveLogin(userInfo);
                    }
                };
                PermissionRequestPage.start(activity, permissionCallback);
            }
        }
        // The callback is not held back for the permission page, so on that path the login may be
        // saved after the caller has the result.
        LoadingDialog.getInstance().dismiss();
        super.dispatchResult(result, callback);
    }

}
