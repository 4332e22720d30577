package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.minor.api.UploadTokenRequest;
import com.netease.mpay.oversea.request.BaseTask2;
import com.netease.mpay.oversea.request.Callback2;
import com.netease.mpay.oversea.request.RequestException;
import com.netease.mpay.oversea.request.RequestExecutor;
import com.netease.mpay.oversea.request.model.ActionResult;

public class TokenRequestTask extends BaseTask2 {

    public TokenRequestTask(Activity context, Callback2<ActionResult> callback) {
        super(context, SdkManager.getInstance().getGameId(), "", callback);
    }

    protected ActionResult fetchToken(TaskArgs args) throws RequestException {
        LoginInfo loginInfo = new AccountDatabase(context, gameId).getCache().getLoginInfo();
        return new RequestExecutor<ActionResult>(context, gameId).execute(new UploadTokenRequest(args.getDeviceInfo().deviceId, loginInfo.uid, loginInfo.token));
    }

    @Override
    protected Object runTask(TaskArgs args) throws RequestException {
        return fetchToken(args);
    }
}
