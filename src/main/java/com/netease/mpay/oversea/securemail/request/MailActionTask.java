/*
 * Sends one SendEmailCodeRequest and returns the ActionResult from RequestExecutor. The request is
 * built from the chosen mode, the email, the device id from the task arguments and the uid and
 * token given at construction; load delegates to execute. A use* method must be called before
 * start to set the mode: useSendCode 1, useVerifyCode 2, useDirectResult 3, useModifyMail 4.
 */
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
    private String email;
    private String uid;
    private String token;

    public MailActionTask(Activity activity, String gameId, String uid, String token, LoginCallback<ActionResult> callback) {
        super(activity, gameId, uid, callback);
        this.uid = uid;
        this.token = token;
    }

    protected ActionResult execute(BaseTask2<ActionResult>.TaskArgs taskArgs) throws RequestException {
        SendEmailCodeRequest request = new SendEmailCodeRequest(mode, email, taskArgs.getAccount().deviceId, uid, token);
        RequestExecutor<ActionResult> executor = new RequestExecutor<>(activity, gameId);
        return executor.request(request);
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return execute(args);
    }

    public MailActionTask useSendCode(String mail) {
        email = mail;
        mode = 1;
        return this;
    }

    public MailActionTask useVerifyCode(String mail) {
        email = mail;
        mode = 2;
        return this;
    }

    /**
     * Sets no email, so the request carries whatever email was set before, or null if none was.
     */
    public MailActionTask useDirectResult() {
        mode = 3;
        return this;
    }

    public MailActionTask useModifyMail(String mail) {
        email = mail;
        mode = 4;
        return this;
    }
}
