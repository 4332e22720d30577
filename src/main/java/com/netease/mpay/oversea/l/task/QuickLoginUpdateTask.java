/*
 * Background task that sends the quick-login switch to the server. Once the request returns, it
 * copies the new flag into the current login record and saves it.
 */
package com.netease.mpay.oversea.l.task;

import android.app.Activity;

import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.l.api.QuickLoginUpdateRequest;

public class QuickLoginUpdateTask extends BaseTask2 {

    boolean quickLoginEnabled;
    String userId;
    String token;

    public QuickLoginUpdateTask(Activity activity, String gameId, String userId, String token, boolean quickLoginEnabled, Callback2 callback) {
        super(activity, gameId, userId, callback);
        this.quickLoginEnabled = quickLoginEnabled;
        this.userId = userId;
        this.token = token;
    }

    protected ActionResult runTask(TaskArgs args) throws RequestException {
        RequestExecutor<ActionResult> executor = new RequestExecutor<>(activity, gameId);
        // The device id comes from the task arguments, while the user id and token are those given
        // to the constructor. A RequestException from the executor ends the task before any local
        // change.
        ActionResult result = executor.request(new QuickLoginUpdateRequest(args.getAccount().deviceId, userId, token, quickLoginEnabled));
        // The login is read through a new AccountDatabase but saved through args.client. If no
        // login is current, error 10001 is raised even though the server call already succeeded.
        LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getCurrentLoginInfo();
        if (loginInfo == null) {
            throw new RequestException(new ErrorInfo(10001, null));
        } else {
            loginInfo.quickLoginEnabled = quickLoginEnabled;
            args.client.getLogin().saveLogin(loginInfo);
        }
        return result;
    }
    @Override
    protected Object load(TaskArgs taskArgs) throws RequestException {
        return runTask(taskArgs);
    }
}
