/*
 * Sends a VerifyEmailRequest and writes the returned security email into the saved login. The
 * request carries the mode set by a use* method (bind 1, verify 2, login password 3), the email,
 * the verification code, the device id and the stored uid and token. execute runs the request
 * before verifyAndSave, so a failed request throws and nothing is saved. A use* method has to be
 * called before start, or mode stays 0.
 */
package com.netease.mpay.oversea.securemail.request;

import android.app.Activity;

import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.securityemail.VerifyEmailRequest;
import com.netease.mpay.oversea.securityemail.VerifyEmailResult;

public class MailBindTask extends BaseTask2 {
    private String email;
    private String verifyCode;

    private String uid;
    private String token;

    private int mode;

    public MailBindTask(Activity activity, String gameId, String uid, String token, LoginCallback<VerifyEmailResult> callback) {
        super(activity, gameId, uid, callback);
        this.uid = uid;
        this.token = token;
    }

    // Stores the new security email on the current user when it is the account this task changed.
    private void verifyAndSave(BaseTask2<VerifyEmailResult>.TaskArgs taskArgs, VerifyEmailResult result) throws RequestException {
        AccountDatabase accountDb = new AccountDatabase(activity, gameId);
        LoginInfo userInfo = accountDb.getLogin().getCurrentLoginInfo();
        // With no current login the task fails with error code 10001, even though the server
        // request has already succeeded.
        if (userInfo == null) {
            throw new RequestException(new ErrorInfo(10001, null));
        }

        // A saved login for a different uid is left as it is, and the result is still returned.
        if (userInfo.uid.equals(uid)) {
            // Copies every field of the old login into a new one, replacing only the security
            // email and linking the old login as its previous entry.
            LoginInfo newUserInfo = new LoginInfo.Builder(userInfo.uid, userInfo.token, userInfo.loginToken, userInfo.account, userInfo.loginType, userInfo.bindIdList, userInfo.loginTypes, userInfo.quickLoginEnabled).setSecurityEmail(result.securityEmail).setAgeStatus(userInfo.ageStatus).setMinorStatus(userInfo.minorStatus).setPrevious(userInfo).build();
            taskArgs.client.getLogin().saveLogin(newUserInfo);
        }
    }

    public MailBindTask useBindCode(String email, String verifyCode) {
        this.email = email;
        this.verifyCode = verifyCode;
        mode = 1;
        return this;
    }

    public MailBindTask useVerifyCode(String email, String verifyCode) {
        this.email = email;
        this.verifyCode = verifyCode;
        mode =2;
        return this;
    }

    public MailBindTask useLoginPassword(String verifyCode) {
        // The login-password mode sends an empty email alongside the code.
        email = "";
        this.verifyCode = verifyCode;
        mode = 3;
        return this;
    }

    protected VerifyEmailResult execute(BaseTask2<VerifyEmailResult>.TaskArgs taskArgs) throws RequestException {
        VerifyEmailRequest request = new VerifyEmailRequest(mode, email, verifyCode, taskArgs.getAccount().deviceId, uid, token);
        RequestExecutor<VerifyEmailResult> executor = new RequestExecutor<>(activity, gameId);
        VerifyEmailResult result = executor.request(request);
        verifyAndSave(taskArgs, result);
        return result;
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return execute(args);
    }
}
