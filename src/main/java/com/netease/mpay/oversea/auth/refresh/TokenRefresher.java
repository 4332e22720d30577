/*
 * Renews the saved session with its stored uid and token. The constructor reads the current login
 * from AccountDatabase. refresh then sends a TOKEN-type LoginTask in REFRESH mode and turns its
 * outcome into RefreshCallback calls. On success the account is read from the database again, and
 * its login type is copied onto the reported user.
 */
package com.netease.mpay.oversea.auth.refresh;

import android.app.Activity;

import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.callback.PageCallback;

import java.util.ArrayList;

public class TokenRefresher {
    protected Activity activity;

    protected LoginInfo account;

    public TokenRefresher(Activity activity) {
        this.activity = activity;
        // Read once here. refresh treats a null result as an immediate failure.
        this.account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
    }

    public void refresh(final RefreshCallback callback) {
        // With no saved login, onFailure is reported at once and no request is made.
        if (null == account) {
            if (null != callback) {
                callback.onFailure();
            }

            return;
        }

        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("user_id", this.account.uid));
        params.add(new StringParam("token", this.account.token));

        // account_type is sent only for a known login type, as that type's numeric code.
        if (this.account.loginType != LoginType.UNKNOWN) {
            params.add(new StringParam("account_type", String.valueOf(this.account.loginType.getCode())));
        }
        // Outcome mapping: unclassified codes and account-locked errors become onFailure, and
        // need-login errors become onLogout.
        LoginTask task = new LoginTask(activity, SdkManager.getInstance().getGameId(), AuthParams.create(LoginType.TOKEN, null, null, null, true, LoginMode.REFRESH, params), false,
                new PageCallback() {
                    @Override
                    public void onCodeResult(int i, ErrorInfo errorInfo) {
                        if (null != callback) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (null != callback) {
                            callback.onLogout();
                        }
                    }

                    @Override
                    public void onStateChanged(String deviceId, UserInfo userInfo, boolean isNewAccount) {
                        // Read again because LoginTask may have saved a new record. This way
                        // currentLoginType reflects the stored login type rather than the token
                        // provider.
                        account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
                        if (null != account) {
                            userInfo.currentLoginType = account.loginType;
                        }

                        if (null != callback) {
                            // The user gets the login type's original code, and loginTypes is
                            // converted to an int array.
                            callback.onSuccess(new User(userInfo.uid, userInfo.accessToken, userInfo.currentLoginType.getOriginalCode(), deviceId, userInfo.securityEmail,
                                    LoginType.toIntArray(userInfo.loginTypes)));
                        }
                    }

                    @Override
                    public void onSuccess(ErrorInfo errorInfo) {
                        if (null != callback) {
                            callback.onFailure();
                        }
                    }
                });

        task.start();
    }
}
