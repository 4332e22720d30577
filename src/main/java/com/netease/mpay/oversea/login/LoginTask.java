/*
 * Fetches the minor configuration for the current account. load reads the stored uid and token and
 * pairs them with the device id from the task arguments. It then sends a MinorConfigRequest whose
 * MinorConfigResult is handed to the callback.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.minor.api.MinorConfigRequest;
import com.netease.mpay.oversea.minor.api.MinorConfigResult;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;

public class LoginTask extends BaseTask2 {

    public LoginTask(Activity context, Callback2<MinorConfigResult> callback) {
        super(context, SdkManager.getInstance().getGameId(), null, callback);
    }

    protected MinorConfigResult fetchConfig(TaskArgs arg) throws RequestException {
        LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
        // The login record is read again on each run, so the request uses whatever token is stored
        // at that moment. A RequestException leaves through load.
        return new RequestExecutor<MinorConfigResult>(activity, gameId).request(new MinorConfigRequest(arg.getAccount().deviceId, loginInfo.uid, loginInfo.token));
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return fetchConfig(args);
    }
}
