/*
 * Sends a RestoreEmailRequest and returns its RestoreEmailResult; load simply delegates to
 * requestVerify. The request carries the email and verification code given at construction plus
 * the device id from the task arguments. Unlike the other mail tasks, it passes an empty uid to
 * the base task, sends no uid or token, and needs no setup call before start.
 */
package com.netease.mpay.oversea.securemail.request;

import android.app.Activity;

import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.securityemail.RestoreEmailRequest;
import com.netease.mpay.oversea.securityemail.RestoreEmailResult;

public class MailVerifyTask extends BaseTask2 {
    private String verifyCode;
    private String email;

    public MailVerifyTask(Activity activity, String gameId, String verifyCode, String email, LoginCallback<RestoreEmailResult> callback) {
        super(activity, gameId, "", callback);
        this.verifyCode = verifyCode;
        this.email = email;
    }

    protected RestoreEmailResult requestVerify(BaseTask2<RestoreEmailResult>.TaskArgs taskArgs) throws RequestException {
        RestoreEmailRequest request = new RestoreEmailRequest(email, verifyCode, taskArgs.getAccount().deviceId);
        RequestExecutor<RestoreEmailResult> executor = new RequestExecutor<RestoreEmailResult>(activity, gameId);
        return executor.request(request);
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return requestVerify(args);
    }
}
