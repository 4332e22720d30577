package com.netease.mpay.oversea.securemail.request;

import android.app.Activity;

import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.securityemail.RestoreEmailRequest;
import com.netease.mpay.oversea.securityemail.RestoreEmailResult;

public class MailVerifyTask extends BaseTask2 {
    private String mail;
    private String code;

    public MailVerifyTask(Activity activity, String accountId, String mail, String code, LoginCallback<RestoreEmailResult> callback) {
        super(activity, accountId, "", callback);
        this.mail = mail;
        this.code = code;
    }

    protected RestoreEmailResult requestVerify(BaseTask2<RestoreEmailResult>.TaskArgs taskArgs) throws RequestException {
        RestoreEmailRequest request = new RestoreEmailRequest(code, mail, taskArgs.getAccount().userId);
        RequestExecutor<RestoreEmailResult> executor = new RequestExecutor<RestoreEmailResult>(activity, gameId);
        return executor.request(request);
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return requestVerify(args);
    }
}
