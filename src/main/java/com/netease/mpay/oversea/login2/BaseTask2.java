/*
 * Base for loads that run a subclass's load() off the main thread and report to a Callback2 on the
 * UI thread. start uses a BaseTask the first time, or a plain thread once the task is marked
 * loaded. Both paths call loadData, which wraps the data or a RequestException into an
 * ApiResult.TaskResult and applies logout and account rules before dispatch. Errors without a
 * message get text from a table that maps codes to string resources. Each load builds a TaskArgs
 * that caches the device account and holds an AccountDatabase.
 */
package com.netease.mpay.oversea.login2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.init.api.DeviceInitRequest;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.HashMap;

public abstract class BaseTask2<Data> {

    /**
     * Only LOGOUT_USER and LOGOUT_DEVICE change stored state in handleLogout.
     */
    private enum LogoutReason {
        LOGOUT_USER,
        LOGOUT_ACCOUNT_NOT_EXIST,
        LOGOUT_DEVICE,
        GUEST_HAS_BOUND,
    }

    /**
     * Set by enableLogoutUser and enableLogoutDevice; when set, a matching error clears no
     * accounts and only has its ErrorInfo code set to 10001.
     */
    protected boolean canLogoutUser, canLogoutDevice;
    protected Callback2 callback;
    protected Activity activity;
    protected Showable dialog;
    protected String gameId;
    private String accountId;
    /**
     * When false, start goes through LoadTask; when true, through a plain thread.
     */
    protected boolean loaded;
    /**
     * Kept per instance and filled once by initErrorMessages in the constructor.
     */
    private HashMap<Integer, Integer> errorMessageIds;

    protected BaseTask2(Activity activity, String gameId, String accountId, Callback2<Data> callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.callback = callback;
        dialog = null;
        loaded = false;
        this.accountId = accountId;
        initErrorMessages();
    }

    /**
     * LOGOUT_USER clears the current user only when accountId is set and equals the current user's
     * uid. LOGOUT_DEVICE clears the device record and then the current user. Every other reason
     * returns without changes.
     */
    private void handleLogout(TaskArgs args, LogoutReason reason) {
        switch (reason) {
            case LOGOUT_USER: {
                if (!TextUtils.isEmpty(accountId)) {
                    LoginInfo account = args.client.getLogin().getCurrentLoginInfo();

                    if (account == null || !TextUtils.equals(account.uid, accountId)) {
                        return;
                    }

                    Logger.log("reset: logout:LOGOUT_USER");
                } else {
                    return;
                }

                break;
            }
            case LOGOUT_DEVICE: {
                Logger.log("reset: logout:device");
                args.client.getDevice().clearDeviceInfo();
                break;
            }
            default:
                return;
        }

        args.client.getLogin().logout();
    }

    protected ErrorInfo fillErrorMessage(ErrorInfo error) {
        // Fills only an empty message, using the string for its code; a null error passes through.
        if (error != null && TextUtils.isEmpty(error.message)) {
            error.message = getErrorString(error.getCode());
        }
        return error;
    }

    protected Integer getErrorResId(int code) {
        final Integer resId = errorMessageIds.get(code);
        // Unmapped codes fall back to the generic network error string.
        return resId != null ? resId : R.string.netease_mpay_oversea__login_fetch_config_network_error;
    }

    protected void markLoaded() {
        loaded = true;
    }

    protected void dispatchResult(@NonNull ApiResult.TaskResult<Data> result, Callback2<Data> callback) {
        if (callback == null) {
            return;
        }

        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            callback.onError(result.code, result.error);
        }
    }

    /**
     * First-run path: it dismisses the dialog and calls onPreLoad on the calling thread, loads
     * through the serial executor, then reports.
     */
    private class LoadTask extends BaseTask<Void, Void, ApiResult.TaskResult<Data>> {

        @Override
        protected ApiResult.TaskResult<Data> doInBackground(Void... arg0) {
            return loadData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dismissDialog();
            onPreLoad();
        }

        @Override
        protected void onPostExecute(ApiResult.TaskResult<Data> result) {
            super.onPostExecute(result);

            // Skips dismissing and dispatch when the activity is missing or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            dismissLoading();
            dispatchResult(result, callback);
        }
    }

    /**
     * Runs off the main thread; loadData turns a RequestException from here into a failed result.
     */
    protected abstract Data load(TaskArgs args) throws RequestException;

    protected String getErrorString(int code) {
        return activity.getString(getErrorResId(code));
    }

    protected void onPreLoad() {
    }

    /**
     * Created fresh for each loadData call, so its cached account lives for one load.
     */
    public class TaskArgs {

        protected TaskArgs() {
        }

        private final Boolean lock = true;

        public AuthInfo getAccount() throws SdkException {
            synchronized (lock) {
                if (cachedAccount == null) {
                    cachedAccount = client.getDevice().getDeviceInfo();
                }
            }

            // A missing account or an empty userId is handed to SdkException.throwLoginExpired.
            if (cachedAccount == null || TextUtils.isEmpty(cachedAccount.deviceId)) {
                SdkException.throwLoginExpired(activity);
            }

            return cachedAccount;
        }

        public AuthInfo fetchAccount() throws RequestException {
            // Unlike getAccount, this may create the account: an empty AuthInfo gets its userId
            // from a device init request, unless skipDeviceInit is set, and is then saved.
            synchronized (TaskArgs.class) {
                if (cachedAccount == null) {
                    AuthInfo account = client.getDevice().getDeviceInfo();
                    if (account == null) {
                        account = new AuthInfo();
                    }

                    // make device init
                    if (TextUtils.isEmpty(account.deviceId) && !SdkManager.getSettings().skipDeviceInit) {
                        RequestExecutor<ActionResult> executor = new RequestExecutor<ActionResult>(activity, gameId);
                        // If this request throws, nothing is cached or saved, so the next call
                        // retries.
                        ActionResult result = executor.request(new DeviceInitRequest());
                        account.deviceId = result.data;
                        client.getDevice().saveDeviceInfo(account);
                    }

                    cachedAccount = account;
                }
            }

            return cachedAccount;
        }

        private AuthInfo cachedAccount;
        /**
         * The initializer uses the outer activity and gameId, fixed when this TaskArgs is made.
         */
        public AccountDatabase client = new AccountDatabase(activity, gameId);
    }

    public void start() {
        // The loaded path skips onPreExecute, so dismissDialog and onPreLoad are not called.
        if (loaded) {
            new Thread(new BaseTask2.LoadRunnable()).start();
        } else {
            new LoadTask().execute();
        }
    }

    private class LoadRunnable implements Runnable {
        @Override
        public void run() {
            final ApiResult.TaskResult<Data> result = loadData();
            // Posting to the UI thread needs the activity; without one the result is dropped.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        dispatchResult(result, callback);
                    }
                });
            }
        }
    }

    protected void dismissDialog() {
        // Runs the dialog action only while the activity is not finishing.
        if (dialog != null && !activity.isFinishing()) {
            dialog.execute();
        }
    }

    protected ApiResult.TaskResult<Data> loadData() {
        TaskArgs args = new TaskArgs();

        try {
            Data data = load(args);
            return new ApiResult.TaskResult<Data>().succeed(data);
        } catch (RequestException e) {
            final ErrorInfo error = fillErrorMessage(e.getInfo());
            // Both flags need an SdkException; its code decides which one, if any, applies.
            final boolean userCancelled = (e instanceof SdkException && SdkException.isCancelled(e.code));
            final boolean loginExpired = (e instanceof SdkException && SdkException.isLoginExpired(e.code));
            boolean logoutUser = canLogoutUser && userCancelled;
            boolean logoutDevice = canLogoutDevice && loginExpired;

            // A cancel that comes with user ids is treated as a bound guest and takes precedence
            // over every other branch.
            boolean userHasBound = userCancelled && error.userIds != null && error.userIds.size() > 0;
            if (userHasBound) {
                handleLogout(args, LogoutReason.GUEST_HAS_BOUND);
            } else if (logoutUser || logoutDevice) {
                // With the matching logout enabled nothing is cleared; only the ErrorInfo code
                // becomes 10001, while the returned result keeps e.code.
                error.code = 10001;
            } else if (userCancelled) {
                // These branches run only when the logout flags did not claim the error.
                handleLogout(args, LogoutReason.LOGOUT_USER);
            } else if (loginExpired) {
                handleLogout(args, LogoutReason.LOGOUT_DEVICE);
            } else if (SdkException.isBindRequired(e.code)) {
                LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
                if (loginInfo != null) {
                    loginInfo.needRefresh = false;
                    new AccountDatabase(activity, gameId).getLogin().saveLogin(loginInfo);
                }
            }

            // Code 10004 also covers HTTP failures from RequestExecutor, so those reach
            // handleAccountNotExist too when the permission check passes.
            if (error.isAccountNotExist() && PermissionChecker.hasPermission(activity)) {
                SdkManager.getInstance().handleAccountNotExist(activity);
            }

            // The result code comes from the exception, for example 10002 for a
            // DialogApiException.
            return new ApiResult.TaskResult<Data>().fail(e.code, error);
        }
    }

    @SuppressLint("UseSparseArrays")
    protected void initErrorMessages() {
        // Returns early when the table already exists. Codes 1 to 9 map to the generic network
        // string, except 6 and 8, which map to certificate messages.
        synchronized (RequestExecutor.class) {
            if (errorMessageIds != null) {
                return;
            }

            errorMessageIds = new HashMap<Integer, Integer>();
            errorMessageIds.put(4, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessageIds.put(5, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessageIds.put(2, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessageIds.put(3, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessageIds.put(1, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessageIds.put(6, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate);
            errorMessageIds.put(8, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate_date_error);
            errorMessageIds.put(7, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessageIds.put(9, R.string.netease_mpay_oversea__login_fetch_config_network_error);
        }
    }

    protected void showLoading() {
        LoadingDialog.getInstance().show(activity);
    }

    protected void dismissLoading() {
        // Dismisses the shared LoadingDialog instance, not this task's dialog field.
        LoadingDialog.getInstance().dismiss();
    }

    protected void enableLogoutUser() {
        canLogoutUser = true;
    }

    protected void enableLogoutDevice() {
        canLogoutDevice = true;
    }
}
