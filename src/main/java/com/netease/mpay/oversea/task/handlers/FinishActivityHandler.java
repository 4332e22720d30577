/*
 * Turns the outcome of a login, bind or user-center flow into an activity result and calls on an
 * MpayLoginCallback. A serializable BaseResult subclass records the outcome and the scene it
 * happened in. finishWithResult stores that object in the result Intent and uses the state ordinal
 * as the result code. handleResultIntent reads it back on the receiving side, and dispatchResult
 * switches on the state. The failure and close paths pass numeric codes and messages to the
 * callback, and a login or bind success becomes a User. The only shared state is the wrapped
 * Activity, and only MpayActivity and MpayInterimActivity are actually finished with a result.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayAppInstance;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.storage.module.LoginType;
import com.netease.mpay.oversea.task.TaskErrorNotifier;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.BaseRequest;
import com.netease.mpay.oversea.task.modules.request.UrlHelper;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ErrorDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class FinishActivityHandler {

    /**
     * Base of every result sent back through the Intent. It implements Serializable so putExtra
     * can carry it, which requires the subclasses and their fields (ApiError, LoginType, Scene) to
     * be serializable too. scene may be null, as in CloseUserCenterResult.
     */
    static class BaseResult implements Serializable {
        private static final long serialVersionUID = -5053412961421876598L;

        ResultState state;
        BaseRequest.Scene scene;

        BaseResult(ResultState state, BaseRequest.Scene scene) {
            this.state = state;
            this.scene = scene;
        }
    }

    static class LoginResult extends BaseResult {
        private static final long serialVersionUID = -5053412969182910021L;

        public String userName;
        public String loginToken;
        public String accountId;
        public ArrayList<LoginType> loginTypes;

        LoginResult(BaseRequest.Scene scene, String userName, String loginToken, String accountId, ArrayList<LoginType> loginTypes) {
            super(ResultState.LOGIN_SUCCESS, scene);
            this.userName = userName;
            this.loginToken = loginToken;
            this.accountId = accountId;
            this.loginTypes = loginTypes;
        }
    }

    static class CloseUserCenterResult extends BaseResult {
        private static final long serialVersionUID = 6281499900433526161L;

        CloseUserCenterResult() {
            super(ResultState.CLOSE_USER_CENTER, null);
        }
    }

    /**
     * Private parent of CancelResult and LogoutResult, so handleFailure can take either one and
     * read its error and scene the same way.
     */
    private static class FailureResult extends BaseResult {
        private static final long serialVersionUID = -5053412962127678212L;

        public ApiError error;

        FailureResult(ResultState state, BaseRequest.Scene scene, ApiError error) {
            super(state, scene);
            this.error = error;
        }
    }

    static class CancelResult extends FailureResult {
        private static final long serialVersionUID = -5053412961422910290L;

        /**
         * Uses an ApiError with an empty reason, so handleFailure falls back to the localized
         * cancel text for the message.
         */
        CancelResult(BaseRequest.Scene scene) {
            this(scene, new ApiError(""));
        }

        CancelResult(BaseRequest.Scene scene, ApiError error) {
            super(ResultState.CANCEL, scene, error);
        }
    }

    static class LogoutResult extends FailureResult {
        private static final long serialVersionUID = -5053412962091920987L;

        LogoutResult(BaseRequest.Scene scene, ApiError error) {
            super(ResultState.LOGOUT, scene, error);
        }
    }

    /**
     * finishWithResult uses each state's ordinal as the result code: CANCEL 0, LOGIN_SUCCESS 1,
     * LOGOUT 2, CLOSE_USER_CENTER 3. Reordering or inserting constants changes the codes the
     * calling activity receives.
     */
    enum ResultState {
        CANCEL,
        LOGIN_SUCCESS,
        LOGOUT,
        CLOSE_USER_CENTER
    }

    /**
     * The key name "RESULT" is used both to write the extra and to read it back, so both sides
     * stay in step.
     */
    private enum ResultKey {
        RESULT
    }

    private Activity activity;

    FinishActivityHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing unless the activity is MpayActivity or MpayInterimActivity, so no result is set
     * and no finish happens for other hosts. Callers still go on to invoke the callback either
     * way.
     */
    private void finishWithResult(BaseResult result) {
        if (activity instanceof MpayActivity || activity instanceof MpayInterimActivity) {
            Intent intent = new Intent();
            intent.putExtra(ResultKey.RESULT.name(), result);
            activity.setResult(result.state.ordinal(), intent);
            activity.finish();
        }
    }

    /**
     * The callback runs only after the user confirms the error dialog. A LOGOUT outside the LOGIN
     * scene reports onUserLogout. Every other case reports onFailure with 1003 for BIND_USER and
     * 1002 otherwise. When the host is not one of the two SDK activities, TaskErrorNotifier shows
     * the error and always uses 1002.
     */
    private void handleFailure(final FailureResult result, final MpayLoginCallback callback) {
        if (activity instanceof MpayActivity || activity instanceof MpayInterimActivity) {
            final ErrorDialog errorDialog = new ErrorDialog(activity);
            errorDialog.showWithListener(result.error, new ErrorDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    if (ResultState.LOGOUT == result.state && result.scene != BaseRequest.Scene.LOGIN) {
                        finishWithResult(result);
                        callback.onUserLogout();
                    } else {
                        finishWithResult(result);
                        // Example: a CancelResult in the BIND_USER scene gives 1003 and, when the
                        // reason is null or empty, the bind-cancel string.
                        int failureCode = BaseRequest.Scene.BIND_USER == result.scene ? 1003 : 1002;
                        String failureMessage = "";
                        if (result.error != null) {
                            failureMessage = result.error.reason;
                        }
                        if (TextUtils.isEmpty(failureMessage)) {
                            failureMessage = activity.getString(BaseRequest.Scene.BIND_USER == result.scene ? R.string.netease_mpay_oversea__bind_error_cancel : R.string.netease_mpay_oversea__login_error_cancel);
                        }
                        callback.onFailure(failureCode, failureMessage);
                    }
                }
            });
        } else {
            TaskErrorNotifier.showError(activity, null, 1002, result.error, callback);
        }
    }

    /**
     * Closing the user center is reported as a failure with code 1004 and the confirm-cancel text,
     * after the activity is finished.
     */
    private void handleCloseUserCenter(final CloseUserCenterResult result, final MpayLoginCallback callback) {
        finishWithResult(result);
        callback.onFailure(1004, activity.getString(R.string.netease_mpay_oversea__confirm_cancel));
    }

    /**
     * Maps each LoginType to its code while keeping list order, so a list of two types gives a
     * two-element array of their codes. Both null and empty input return a zero-length array
     * rather than null.
     */
    public static int[] toIntArray(ArrayList<LoginType> loginTypes) {
        int[] results;
        if (loginTypes == null || loginTypes.isEmpty()) {
            results = new int[0];
        } else {
            int size = loginTypes.size();
            results = new int[size];
            for (int index = 0; index < size; ++index) {
                results[index] = loginTypes.get(index).getCode();
            }
        }
        return results;
    }

    /**
     * Guards against a null activity and against calling finish on one that is already finishing.
     */
    void finish() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }


    /**
     * Reads the result first as a direct serializable extra, then from the extras Bundle. Any
     * exception, such as a failed cast, is only logged, which leaves result null so nothing
     * happens. A CANCEL result only shows its error in a dialog and never reaches the callback.
     * Every other state goes to dispatchResult.
     */
    void handleResultIntent(Intent intent, MpayLoginCallback callback) {
        BaseResult result = null;

        try {
            Bundle bundle = intent.getExtras();
            result = (BaseResult) intent.getSerializableExtra(ResultKey.RESULT.name());
            if (bundle != null && result == null) {
                result = (BaseResult) bundle.getSerializable(ResultKey.RESULT.name());
            }
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }

        if (result != null) {
            if (ResultState.CANCEL == result.state) {
                ErrorDialog errorDialog = new ErrorDialog(activity);
                // The cast holds because, within this class, only CancelResult is built with the
                // CANCEL state.
                errorDialog.show(((CancelResult) result).error);
            } else {
                dispatchResult(result, callback);
            }

        }
    }

    /**
     * Ignored when the result or activity is null or the activity is already finishing. Without a
     * callback, the result is only handed back through setResult. With one, each state is finished
     * and reported in its own way.
     */
    void dispatchResult(BaseResult result, MpayLoginCallback callback) {
        if (result != null && activity != null && !activity.isFinishing()) {
            if (callback == null) {
                finishWithResult(result);
            } else {
                User user;
                switch (result.state) {
                    case LOGIN_SUCCESS: {
                        // The web page opens before this activity finishes unless the config
                        // disables it. The built web URL is passed as the URL and the base URL as
                        // the tag.
                        if (!MpayAppInstance.getInstance().getConfig().loginWebDisabled) {
                            String url = MpayAppInstance.getInstance().getUrl();
                            WebLauncher.launch(activity, new TransmissionData.WebData(url, UrlHelper.WebUrl.build(activity, url)));
                        }

                        finishWithResult(result);
                        LoginResult loginResult = (LoginResult) result;
                        user = new User(loginResult.loginToken, loginResult.accountId, loginResult.userName, toIntArray(loginResult.loginTypes));
                        // The same LoginResult serves both flows, and the scene alone decides
                        // between the bind and login callbacks.
                        if (BaseRequest.Scene.BIND_USER == result.scene) {
                            callback.onBindSuccess(user);
                        } else {
                            callback.onLoginSuccess(user);
                        }
                        break;
                    }
                    case CANCEL: {
                        CancelResult cancelResult = (CancelResult) result;
                        handleFailure(cancelResult, callback);

                        break;
                    }
                    case LOGOUT: {
                        LogoutResult logoutResult = (LogoutResult) result;
                        handleFailure(logoutResult, callback);

                        break;
                    }
                    case CLOSE_USER_CENTER: {
                        CloseUserCenterResult closeResult = (CloseUserCenterResult) result;
                        handleCloseUserCenter(closeResult, callback);

                        break;
                    }
                }
            }
        }
    }
}
