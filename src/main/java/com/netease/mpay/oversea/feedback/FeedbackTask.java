/*
 * Binds an email address to the logged-in account by sending an EmailInfoRequest, either
 * synchronously through submitFeedback or as a BaseTask2 whose load step calls submitRequest. The
 * synchronous path reads the device and login records from AccountDatabase itself, requires the
 * stored login to match the given uid, and turns each outcome into an MpayFeedbackResult code. The
 * task path instead uses the uid, token and email given to the constructor, takes the device id
 * from the task's account arguments, and reports through the Callback2 handed to the base class.
 */
package com.netease.mpay.oversea.feedback;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.feedback.request.EmailInfoRequest;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class FeedbackTask extends BaseTask2 {
    String uid;
    String token;
    String email;

    public FeedbackTask(Activity context, String gameId, String uid, String token, String email, Callback2<Void> callback) {
        super(context, gameId, null, callback);
        // The loading dialog appears as soon as the task is constructed, before any request
        // starts.
        LoadingDialog.getInstance().show(context);
        this.uid = uid;
        this.token = token;
        this.email = email;
    }

    /**
     * 同步调用 (不使用AsyncTask，方法完成后直接返回结果)
     */
    public static MpayFeedbackResult submitFeedback(Activity context, String gameId, String uid, String email) {
        // A null or finishing activity, or an empty email, fails at once with ERR_INVALID_PARAMS,
        // before any storage or network access.
        if (context == null || context.isFinishing() || TextUtils.isEmpty(email)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS, "");
        }

        // An empty uid means the caller has no login, so this returns ERR_REQUIRE_LOGIN rather
        // than invalid params.
        if (TextUtils.isEmpty(uid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        }

        AccountDatabase store = new AccountDatabase(context, gameId);
        LoginInfo loginInfo = store.getLogin().getLoginInfo();
        AuthInfo authInfo = store.getDevice().getDeviceInfo();

        // The stored session must exist, be valid and belong to the same uid; for example, uid a
        // with a stored login for uid b yields ERR_REQUIRE_LOGIN, and no request is sent.
        if (authInfo == null || TextUtils.isEmpty(authInfo.deviceId) || loginInfo == null || !loginInfo.isValid()
                || !TextUtils.equals(uid, loginInfo.uid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        }

        try {
            // Runs on the calling thread and returns only after the executor finishes; the token
            // comes from storage, not from a constructor argument.
            new RequestExecutor<Void>(context, gameId).request(new EmailInfoRequest(authInfo.deviceId, loginInfo.uid, loginInfo.token, email));
            return new MpayFeedbackResult(MpayFeedbackResult.SUCCESS, "");
        } catch (RequestException e) {
            ErrorInfo error = e.getInfo();
            if (error != null && error.isAccountNotExist()) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_NETWORK, "");
            } else if (e instanceof SdkException && (SdkException.isCancelled(e.code) || SdkException.isLoginExpired(e.code))) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_LOGIN_FAILED, "");
            } else {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_SERVER_ERROR, error != null ? error.message : "");

            }
        }
    }

    /**
     * Asynchronous counterpart used by load. On success the result is null, because
     * EmailInfoRequest parses no body.
     */
    protected Void submitRequest(TaskArgs taskArgs) throws RequestException {
        Void result = null;
        try {
            EmailInfoRequest request = new EmailInfoRequest(taskArgs.getAccount().deviceId, uid, token, email);
            result = new RequestExecutor<Void>(activity, gameId).request(request);
        } catch (RequestException e) {
            // The exception thrown on is built from the caught ErrorInfo alone.
            throw new RequestException(e.getInfo());
        }
        return result;
    }

    @Override
    protected Object load(TaskArgs taskArgs) throws RequestException {
        return submitRequest(taskArgs);
    }
}
