/*
 * Uploads a game role's id and info for the logged-in account and returns the parsed role map
 * through UploadCallback. load runs uploadRoleInfo, which checks the inputs, sends a RolesRequest
 * built from the task's device id and the LoginInfo's uid and token, and on success replaces the
 * shared message field with the uploaded text. dispatchResult swaps the base callback for an
 * adapter that forwards either the error or the result to UploadCallback along with that message.
 */
package com.netease.mpay.oversea.feedback;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.feedback.request.RolesRequest;
import com.netease.mpay.oversea.feedback.request.RolesResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.login2.ApiResult.TaskResult;

public class RoleInfoUploadTask extends BaseTask2 {

    public interface UploadCallback {
        void onRoleUploadFailed(int errCode, String errReason, String message);

        void onRoleUploaded(RolesResult result, String message);
    }

    private UploadCallback callback;
    private LoginInfo loginInfo;
    private String roleInfo;
    private String roleId;
    private String message;

    public RoleInfoUploadTask(Activity context, String gameId, LoginInfo info, String roleId, String roleInfo, UploadCallback callback) {
        // Uses the uid as the account key when a LoginInfo exists and passes no Callback2, because
        // results travel through UploadCallback by way of dispatchResult.
        super(context, gameId, info != null ? info.uid : null, null);
        this.roleInfo = roleInfo;
        this.callback = callback;
        this.loginInfo = info;
        this.roleId = roleId;
        // Starts as the warning text and changes only once the request succeeds, so every failure
        // reports the warning text.
        this.message = activity.getString(R.string.netease_mpay_oversea__warnning);
    }

    protected RolesResult uploadRoleInfo(TaskArgs taskArgs) throws RequestException {
        RolesResult ret = null;

        // A null roleInfo is rejected here, although RolesRequest itself would simply leave it
        // out; an empty string still passes.
        if (roleInfo == null) {
            throw new RequestException(new ErrorInfo(activity.getString(R.string.netease_mpay_oversea__role_info_empty)));
        }

        if (TextUtils.isEmpty(roleId)) {
            throw new RequestException(new ErrorInfo(activity.getString(R.string.netease_mpay_oversea__role_id_empty)));
        }

        try {
            // loginInfo is dereferenced here, so a task built with a null LoginInfo ends in the
            // generic catch below.
            RolesRequest request = new RolesRequest(taskArgs.getAccount().deviceId, loginInfo.uid, loginInfo.token, roleId, roleInfo);
            ret = new RequestExecutor<RolesResult>(activity, gameId).request(request);
            message = activity.getString(R.string.netease_mpay_oversea__role_uploaded);
        } catch (RequestException e) {
            throw new RequestException(e.getInfo());
        } catch (Exception e) {
            throw new RequestException(new ErrorInfo());
        }

        return ret;
    }

    @Override
    protected void dispatchResult(TaskResult taskResult, final Callback2 callback) {
        // The Callback2 argument is not used; the anonymous adapter sends the base class's outcome
        // to UploadCallback instead.
        super.dispatchResult(taskResult, new Callback2<RolesResult>() {
            @Override
            public void onError(int errCode, ErrorInfo errInfo) {
                if (RoleInfoUploadTask.this.callback != null) {
                    // Expects a non-null ErrorInfo from the base class; its message becomes
                    // errReason, and the message field goes along as the display text.
                    RoleInfoUploadTask.this.callback.onRoleUploadFailed(errCode, errInfo.message, message);
                }
            }

            @Override
            public void onSuccess(RolesResult result) {
                if (RoleInfoUploadTask.this.callback != null) {
                    RoleInfoUploadTask.this.callback.onRoleUploaded(result, message);
                }
            }
        });
    }

    @Override
    protected Object load(TaskArgs taskArgs) throws RequestException {
        return uploadRoleInfo(taskArgs);
    }
}
