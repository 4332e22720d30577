package com.netease.mpay.oversea.securemail.request;

import android.app.Activity;

import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.securityemail.SendEmailCodeRequest;

public class MailActionTask extends BaseTask2 {
    private int mode;
    private String value;
    private String account;
    private String source;

    public MailActionTask(Activity activity, String accountId, String uid, String token, LoginCallback<ActionResult> callback) {
        super(activity, accountId, uid, callback);
        this.account = uid;
        this.source = token;
    }

    protected ActionResult execute(BaseTask2<ActionResult>.TaskArgs taskArgs) throws RequestException {
        SendEmailCodeRequest request = new SendEmailCodeRequest(mode, value, taskArgs.getAccount().userId, account, source);
        RequestExecutor<ActionResult> executor = new RequestExecutor<>(activity, gameId);
        return executor.request(request);
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return execute(args);
    }

    public MailActionTask useSendCode(String mail) {
        value = mail;
        mode = 1;
        return this;
    }

    public MailActionTask useVerifyCode(String mail) {
        value = mail;
        mode = 2;
        return this;
    }

    public MailActionTask useDirectResult() {
        mode = 3;
        return this;
    }

    public MailActionTask useModifyMail(String mail) {
        value = mail;
        mode = 4;
        return this;
    }
}
