/*
 * Uploads the current account's token. load reads the stored uid and token, combines them with the
 * device id from the task arguments, and sends an UploadTokenRequest whose ActionResult goes to
 * the callback.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.minor.api.UploadTokenRequest;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.common.api.ActionResult;

public class TokenRequestTask extends BaseTask2 {

    public TokenRequestTask(Activity context, Callback2<ActionResult> callback) {
        super(context, SdkManager.getInstance().getGameId(), "", callback);
    }

    protected ActionResult fetchToken(TaskArgs args) throws RequestException {
        LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
        // The credentials are read at load time, not at construction, so a token stored after the
        // task was created is still the one sent.
        return new RequestExecutor<ActionResult>(activity, gameId).request(new UploadTokenRequest(args.getAccount().deviceId, loginInfo.uid, loginInfo.token));
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return fetchToken(args);
    }
}
