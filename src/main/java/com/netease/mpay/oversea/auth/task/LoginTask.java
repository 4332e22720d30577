/*
 * Runs an account login against the server and hands the outcome to a PageCallback. load calls
 * fetchLogin, which records the device id and then calls fetchAccount. fetchAccount sends
 * AccountInfoRequest and, for silent requests whose guestBindNotice is not 2, builds the LoginInfo
 * to cache. dispatchResult wraps the page callback in a LoginCallback so that error codes are
 * classified. Before reporting onStateChanged, it saves the cached record, first showing a
 * storage-permission page when needed. deviceId, shouldCacheAccount and accountInfo are written
 * during load and read by the dispatch callbacks.
 */
package com.netease.mpay.oversea.auth.task;

import android.Manifest;
import android.app.Activity;

import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.account.request.AccountInfoRequest;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.login2.ApiResult.TaskResult;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.callback.PageCallback;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class LoginTask extends BaseTask2<UserInfo> {
    protected PageCallback callback;
    protected LoginMode loginMode;
    protected boolean skipPrompt;
    private String deviceId;
    private AuthParams request;
    private boolean shouldCacheAccount;
    private LoginInfo accountInfo;

    public LoginTask(Activity activity, String gameId, AuthParams request, boolean shouldShowLoading, PageCallback callback) {
        // Passes a null base callback, because results reach the page through dispatchResult
        // instead.
        super(activity, gameId, request.originUserId, null);
        // skipPrompt comes from hasBindUser and is not read by this class's own methods.
        this.skipPrompt = request.hasBindUser;
        this.request = request;
        this.loginMode = this.request.loginMode;
        this.callback = callback;

        // Without the dialog the login runs silently; the refreshers rely on this.
        if (shouldShowLoading) {
            LoadingDialog.getInstance().show(activity);
        }
    }

    protected final UserInfo fetchLogin(TaskArgs args) throws RequestException {
        // deviceId must be set before fetchAccount, which sends it in the request. The dispatch
        // callbacks later pass it to onStateChanged.
        deviceId = args.getAccount().deviceId;
        return fetchAccount();
    }


    @Override
    protected final void dispatchResult(TaskResult taskResult, Callback2 resultCallback) {
        // Ignores resultCallback and supplies its own LoginCallback, so every outcome is routed to
        // the PageCallback.
        super.dispatchResult(taskResult, new LoginCallback<UserInfo>(activity, gameId, loginMode) {
            @Override
            public void onLoginError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onFailure(errorInfo);
                }
            }

            @Override
            public void onSuccess(final UserInfo userInfo) {
                if (callback != null) {
                    boolean first = false;
                    // An account whose only login type is GUEST is reported as new, and its
                    // current type is forced to GUEST. For example, [GUEST] sets first, while
                    // [GUEST, GOOGLE] or a null list does not.
                    if (userInfo.loginTypes != null && userInfo.loginTypes.size() == 1 && userInfo.loginTypes.contains(LoginType.GUEST)) {
                        first = true;
                        userInfo.currentLoginType = LoginType.GUEST;
                    }
                    if (shouldCacheAccount) {
                        // The permission page is shown only when four conditions all hold: the
                        // record is null or a guest one, requesting permissions is enabled, the
                        // storage setting is not ignored, and write permission is missing. The
                        // record is saved whether or not permission is granted.
                        if ((accountInfo == null || accountInfo.loginType == LoginType.GUEST) && !SdkManager.getSettings().ignoreStoragePermission && SdkManager.getInstance().isEnableRequestPermission() && !PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final boolean isGuest = first;
                            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                                @Override
                                public void onResult(boolean granted) {
                                    new AccountDatabase(activity, gameId).getLogin().saveLogin(accountInfo);
                                    callback.onStateChanged(deviceId, userInfo, isGuest);
                                }
                            });
                            // Returning here makes onStateChanged fire once, from the permission
                            // result.
                            return;
                        }
                        new AccountDatabase(activity, gameId).getLogin().saveLogin(accountInfo);
                    }
                    callback.onStateChanged(deviceId, userInfo, first);
                }
            }

            @Override
            public void onLoginSuccess(final String deviceId, final UserInfo userInfo) {
                if (callback != null) {
                    if (shouldCacheAccount) {
                        if (!SdkManager.getSettings().ignoreStoragePermission && SdkManager.getInstance().isEnableRequestPermission() && !PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                                @Override
                                public void onResult(boolean granted) {
                                    new AccountDatabase(activity, gameId).getLogin().saveLogin(accountInfo);
                                    callback.onStateChanged(deviceId, userInfo, true);
                                }
                            });
                            return;
                        }
                        new AccountDatabase(activity, gameId).getLogin().saveLogin(accountInfo);
                    }
                    callback.onStateChanged(deviceId, userInfo, true);
                }
            }

            @Override
            public void onFailure(int errorCode, ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onCodeResult(errorCode, errorInfo);
                }
            }

            @Override
            public void onRoleError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onSuccess(errorInfo);
                }
            }
        });
    }

    @Override
    protected UserInfo load(TaskArgs args) throws RequestException {
        return fetchLogin(args);
    }

    protected UserInfo fetchAccount() throws RequestException {
        // The request carries the whole AuthParams, including its provider, mode and extra
        // parameters.
        UserInfo result = new RequestExecutor<UserInfo>(activity, gameId).request(new AccountInfoRequest(deviceId, this.request));
        // Caches only for silent requests where guestBindNotice is not 2. For example, a silent
        // request with notice 1 caches, while a silent one with notice 2, or any non-silent
        // request, does not.
        shouldCacheAccount = (this.request.silent && result.guestBindNotice != 2);
        if (shouldCacheAccount) {
            LoginInfo lastAccount = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
            LoginType provider = this.request.provider;
            // A TOKEN login keeps the stored login type, so a token refresh does not replace the
            // provider. With no stored login, TOKEN itself is recorded.
            if (lastAccount != null && LoginType.TOKEN == provider) {
                provider = lastAccount.loginType;
            }
            accountInfo = new LoginInfo.Builder(
                    result.uid,
                    result.token,
                    result.accessToken,
                    result.username,
                    provider,
                    result.boundAccountIds,
                    result.loginTypes,
                    result.quickLoginEnabled
            ).setPrevious(lastAccount)
                    .markBindSource(loginMode)
                    .setSecurityEmail(result.securityEmail)
                    .setAgeStatus(result.ageStatus)
                    .setMinorStatus(result.minorStatus)
                    .build();
            // Hands the cached login type back to the caller through the result.
            result.currentLoginType = accountInfo.loginType;
        }
        return result;
    }
}
