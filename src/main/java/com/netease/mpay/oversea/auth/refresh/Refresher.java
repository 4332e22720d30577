/*
 * Refreshes a stored third-party or guest login in the background. refresh starts a new thread
 * that asks ThirdApiRouter to renew the provider's login state. When that succeeds and the account
 * is marked needRefresh, refreshWithThirdParty builds parameters for that provider and starts a
 * silent LoginTask in REFRESH mode. Every outcome of that task is only logged, and nothing is
 * reported back to the caller. The activity, gameId and account are fixed at construction and
 * shared by both methods.
 */
package com.netease.mpay.oversea.auth.refresh;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.thirdapi.LoginListener;
import com.netease.mpay.oversea.thirdapi.ThirdApiRouter;
import com.netease.mpay.oversea.ui.callback.PageCallback;

import java.util.ArrayList;

public class Refresher {
    protected Activity activity;

    protected String gameId;
    /**
     * Stored login. Its loginType picks the branch in refreshWithThirdParty, and its uid or
     * account value goes into the request.
     */
    protected LoginInfo account;

    public Refresher(Activity activity, String gameId, LoginInfo account) {
        this.activity = activity;
        this.gameId = gameId;
        this.account = account;
    }

    /**
     * The branch is chosen by account.loginType. Each third-party branch also needs the session to
     * report that channel as enabled; otherwise the method returns without starting a task. The
     * parameter names differ by provider. For example, a Facebook account sends thirdPartyId as
     * account and the token as access_token, while Google sends only the token, as auth_code.
     */
    @Nullable
    private void refreshWithThirdParty(String thirdPartyId, String thirdPartyToken, PageCallback callback) {
        LoginTask task;

        if (account.loginType.equals(LoginType.GOOGLE) && SdkManager.getSession().isChannelEnabled(LoginType.GOOGLE)) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("auth_code", thirdPartyToken));

            // Third-party refreshes pass the stored uid and REFRESH mode, with the provider's
            // parameters attached.
            AuthParams authParams = AuthParams.create(LoginType.GOOGLE, null, null, null == account ? null : account.uid, false, LoginMode.REFRESH, params);

            // Passing false for shouldShowLoading keeps the refresh silent, so no loading dialog
            // is shown.
            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else if (account.loginType.equals(LoginType.FACEBOOK) && SdkManager.getSession().isChannelEnabled(LoginType.FACEBOOK)) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("account", thirdPartyId));
            params.add(new StringParam("access_token", thirdPartyToken));

            AuthParams authParams = AuthParams.create(LoginType.FACEBOOK, null, null, null == account ? null : account.uid, false, LoginMode.REFRESH, params);

            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else if (account.loginType.equals(LoginType.TWITTER) && SdkManager.getSession().isChannelEnabled(LoginType.TWITTER)) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("auth_credential", thirdPartyToken));

            AuthParams authParams = AuthParams.create(LoginType.TWITTER, null, null, null == account ? null : account.uid, false, LoginMode.REFRESH, params);

            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else if (account.loginType.equals(LoginType.LINE) && SdkManager.getSession().isChannelEnabled(LoginType.LINE)) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("access_token", thirdPartyToken));
            // LINE sends a fixed protocol version string beside the token; LINE_GAME does the same
            // under its own key.
            params.add(new StringParam("line_ver", "v2.1"));

            AuthParams authParams = AuthParams.create(LoginType.LINE, null, null, null == account ? null : account.uid, false, LoginMode.REFRESH, params);

            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else if (account.loginType.equals(LoginType.LINE_GAME) && SdkManager.getSession().isChannelEnabled(LoginType.LINE_GAME)) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("line_game_ver", "v3.0"));
            params.add(new StringParam("access_token", thirdPartyToken));

            AuthParams authParams = AuthParams.create(LoginType.LINE_GAME, null, null, null == account ? null : account.uid, false, LoginMode.REFRESH, params);

            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else if (account.loginType.equals(LoginType.AMAZON) && SdkManager.getSession().isChannelEnabled(LoginType.AMAZON)) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("access_token", thirdPartyToken));

            AuthParams authParams = AuthParams.create(LoginType.AMAZON, null, null, null == account ? null : account.uid, false, LoginMode.REFRESH, params);

            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else if (account.loginType.equals(LoginType.GUEST)) {
            // A guest refresh needs the stored guest account identifier. Without it there is
            // nothing to send, so no task starts and no callback runs.
            if (TextUtils.isEmpty(account.account)) {
                return;
            }

            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new StringParam("account", this.account.account));

            // Unlike the third-party branches, the guest request passes no uid and passes true
            // where those branches pass false.
            AuthParams authParams = AuthParams.create(LoginType.GUEST, null, null, null, true, LoginMode.REFRESH, params);

            task = new LoginTask(activity, gameId, authParams, false, callback);

        } else {
            // Unsupported login types end here silently, as do third-party types whose channel is
            // disabled.
            return;
        }

        // Only reached when a branch has assigned task, because every other path has already
        // returned.
        task.start();
    }

    /**
     * Returns at once. The router call runs on a new thread, so the caller never learns the
     * outcome.
     */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThirdApiRouter.refreshLoginStates(activity, account, new LoginListener() {
                    @Override
                    public void onLoginFailed(LoginError error) {
                        // A provider failure only logs the login type and leaves the stored
                        // account untouched.
                        Logger.log("refresh failed:" + account.loginType.name());
                    }

                    @Override
                    public void onLoginSuccess(String thirdPartyId, String thirdPartyToken) {
                        // When the stored account does not ask for a refresh, the server login is
                        // skipped even though the provider renewed its state.
                        if (!account.needRefresh) return;

                        // LoginTask maps its classified outcomes onto these four methods.
                        // onStateChanged is the success path; the other three report the different
                        // failure kinds.
                        refreshWithThirdParty(thirdPartyId, thirdPartyToken, new PageCallback() {
                            @Override
                            public void onCodeResult(int i, ErrorInfo errorInfo) {
                                // Reached for error codes that LoginCallback does not classify.
                                Logger.log("refresh failed, code:" + i);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                // Reached for need-login errors, and for failures of the guest
                                // retry that follows a verify-failed dialog.
                                Logger.log("refresh failed, onLogout. code:" + errorInfo.code);
                            }

                            @Override
                            public void onStateChanged(String deviceId, UserInfo userInfo, boolean isNewAccount) {
                                // userInfo.uid is the server's uid for the refreshed account.
                                Logger.log("refresh success, uid:" + userInfo.uid);
                            }

                            @Override
                            public void onSuccess(ErrorInfo errorInfo) {
                                // LoginTask delivers account-locked errors through onSuccess, so
                                // this path is a failure.
                                Logger.log("refresh failed, onRoleError. code:" + errorInfo.code);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
