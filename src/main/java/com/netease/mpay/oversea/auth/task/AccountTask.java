/*
 * Fetches the game-side account details for a user with GameUserInfoRequest and merges them into
 * the stored login record. load runs fetchSession, which makes the request and then calls
 * applyResult. applyResult writes only when the stored login belongs to the same userId. It
 * rebuilds that record with the result's lastAccount, login types and currentAccount, and keeps
 * the stored uid, tokens and login type.
 */
package com.netease.mpay.oversea.auth.task;

import android.app.Activity;

import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.account.request.GameUserInfoRequest;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public class AccountTask extends BaseTask2<LoginResult2> {
    private LoginType loginType;
    private String userId;
    private String token;
    private LoginMode mode;


    /**
     * Shows the shared loading dialog, or otherwise dismisses one still open, so the dialog state
     * follows shouldShowLoading.
     */
    public AccountTask(Activity activity, String gameId, LoginMode mode, String userId, String token, LoginType loginType, boolean shouldShowLoading, LoginCallback<LoginResult2> callback) {
        super(activity, gameId, userId, callback);
        if (shouldShowLoading) {
            LoadingDialog.getInstance().show(activity);
        } else {
            dismissLoading();
        }
        // A null type becomes UNKNOWN so that the contains check in applyResult always has a value
        // to test.
        this.loginType = (null == loginType ? LoginType.UNKNOWN : loginType);
        this.userId = userId;
        this.token = token;
        this.mode = mode;
    }

    private void applyResult(TaskArgs args, LoginResult2 result) throws RequestException {
        LoginInfo account = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
        // With no stored login, the task fails with error code 10001, unless the mode counts as
        // quick login; then the result is returned without saving.
        if (null == account) {
            if (!LoginMode.isQuickLogin(mode)) {
                throw new RequestException(new ErrorInfo(10001, null));
            } else {
                return;
            }
        }
        // A different user is stored now, so saving here would overwrite that user's record. The
        // result is returned unapplied instead.
        if (!account.uid.equals(userId)) {
            return;
        }
        // When the server list is empty or lacks this task's login type, the list is rebuilt from
        // the types that have a token entry, in the session's channel order. For example, entries
        // for FACEBOOK and GUEST with the order [GUEST, GOOGLE, FACEBOOK] give [GUEST, FACEBOOK],
        // and no entries at all give [UNKNOWN].
        if (result.loginTypes.isEmpty() || !result.loginTypes.contains(loginType)) {
            ArrayList<LoginType> loginTypes = new ArrayList<>();
            for (LoginType type : SdkManager.getSession().getChannelOrder()) {
                if (result.hasEntry(type)) {
                    loginTypes.add(type);
                }
            }
            if (loginTypes.isEmpty()) {
                loginTypes.add(LoginType.UNKNOWN);
            }
            result.loginTypes = loginTypes;
        }
        // setPrevious passes the old record to the builder, and the security email is taken from
        // the result's currentAccount.
        LoginInfo updateAccount = new LoginInfo.Builder(
                account.uid,
                account.token,
                account.loginToken,
                account.account,
                account.loginType,
                result.lastAccount,
                result.loginTypes,
                account.quickLoginEnabled
        ).setSecurityEmail(result.currentAccount).setAgeStatus(account.ageStatus).setPrevious(account).build();

        // nickname is the token stored for the account's own login type, or null when the result
        // has no entry for it.
        updateAccount.nickname = result.getToken(updateAccount.loginType);

        // Saved through args.client rather than through the AccountDatabase that was read above.
        args.client.getLogin().saveLogin(updateAccount);
    }

    protected LoginResult2 fetchSession(TaskArgs args) throws RequestException {
        // Sends the device id from the task's account together with the constructor's userId and
        // token.
        LoginResult2 result = new RequestExecutor<LoginResult2>(activity, gameId).request(new GameUserInfoRequest(args.getAccount().deviceId, userId, token));

        applyResult(args, result);

        return result;
    }

    @Override
    protected LoginResult2 load(TaskArgs args) throws RequestException {
        return fetchSession(args);
    }
}
