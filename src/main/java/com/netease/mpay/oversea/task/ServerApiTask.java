/*
 * Adds device-token handling and session cleanup to the base task. Each run builds a fresh
 * ApiContext with its own Storage, which makes sure a device UserInfo with a token exists before
 * the subclass's performRequest does the actual work. On failure, expired-login or expired-device
 * errors clear stored login or device data and notify the app instance. Error code 10 with a
 * connected network resets the host. Errors without a server reason get a local string chosen by
 * their code.
 */
package com.netease.mpay.oversea.task;

import static com.netease.mpay.oversea.task.DataStructure.convert2StErrCode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayAppInstance;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.global.AppGlobals;
import com.netease.mpay.oversea.storage.Storage;
import com.netease.mpay.oversea.storage.module.UserInfo;
import com.netease.mpay.oversea.task.DataStructure.StInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.DeviceTokenRequest;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.tools.Utils;

import java.util.HashMap;

public abstract class ServerApiTask<Data> extends BaseServerApiTask<Data> {

    private enum LogoutType {
        LOGOUT_USER,
        LOGOUT_ACCOUNT_NOT_EXIST,
        LOGOUT_DEVICE
    }

    /**
     * Per-run context. cachedInfo starts null and is filled by requireInfo or loadOrFetchInfo, so
     * the later of the two reuses what the earlier loaded.
     */
    public class ApiContext {
        private final Boolean lock = true;
        public Storage storage = new Storage(mActivity, mGameId);
        private UserInfo cachedInfo;

        protected ApiContext() {
        }

        /**
         * Never fetches a token. When the stored device info is missing or its token is empty, it
         * throws a device-expired exception, and runInBackground turns that into a device logout
         * unless mKeepDevice is set.
         */
        public UserInfo requireInfo() throws ApiCallException {
            synchronized (lock) {
                if (cachedInfo == null) {
                    cachedInfo = storage.getDeviceStore().load();
                }
            }

            if (cachedInfo == null || TextUtils.isEmpty(cachedInfo.token)) {
                throw new ApiCallException.ApiDeviceExpiredException(new ApiError(mActivity.getString(R.string.netease_mpay_oversea__login_expired)));
            }
            return cachedInfo;
        }

        /**
         * Unlike requireInfo, this fills in an empty token by requesting one from the server and
         * saving it before caching. Locking on ApiContext.class makes concurrent runs in every
         * context take turns through the load, fetch and save sequence.
         */
        public UserInfo loadOrFetchInfo() throws ApiCallException {
            synchronized (ApiContext.class) {
                if (cachedInfo == null) {
                    UserInfo userInfo = storage.getDeviceStore().load();
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    if (TextUtils.isEmpty(userInfo.token)) {
                        String token = new ServerApi<StringResponse>(mActivity, mGameId).fetch(new DeviceTokenRequest()).result;
                        userInfo.token = token;
                        storage.getDeviceStore().save(userInfo);
                    }
                    cachedInfo = userInfo;
                }
            }
            return cachedInfo;
        }
    }

    /**
     * This field must have no initializer, because initErrorReason fills it during the superclass
     * constructor and an initializer would then overwrite the map.
     */
    private HashMap<Integer, Integer> errorReasonIds;

    protected ServerApiTask(Activity activity, String gameId, ServerApiCallback callback) {
        super(activity, gameId, callback);
    }

    /**
     * LOGOUT_ACCOUNT_NOT_EXIST falls to the default and clears nothing, while a device logout
     * clears the login store as well.
     */
    private void logout(ApiContext context, LogoutType type) {
        switch (type) {
            case LOGOUT_USER:
                context.storage.getLoginStore().clear();
                MpayAppInstance.getInstance().onLogout();
                break;
            case LOGOUT_DEVICE:
                context.storage.getDeviceStore().clear();
                context.storage.getLoginStore().clear();
                MpayAppInstance.getInstance().onLogout();
                break;
            default:
                break;
        }
    }

    protected abstract Data performRequest(ApiContext context) throws ApiCallException;

    @Override
    protected String getFetchUrlErrorReason(int code) {
        return mActivity.getString(getFetchUrlErrorReasonId(code));
    }

    @Override
    protected Integer getFetchUrlErrorReasonId(int code) {
        // Codes missing from the map fall back to the generic network string. For example, code 8
        // gives the certificate-date string, while code 10 gives the generic one.
        Integer result = errorReasonIds.get(code);
        return result == null ? R.string.netease_mpay_oversea__login_network_err_others : result;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void initErrorReason() {
        // errorReasonIds is an instance field, so each task builds its own map, and the lock only
        // serialises that build.
        synchronized (ServerApi.class) {
            if (errorReasonIds == null) {
                errorReasonIds = new HashMap<Integer, Integer>();
                errorReasonIds.put(4, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasonIds.put(5, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasonIds.put(2, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasonIds.put(3, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasonIds.put(1, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasonIds.put(6, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate);
                errorReasonIds.put(8, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate_date_error);
                errorReasonIds.put(7, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasonIds.put(9, R.string.netease_mpay_oversea__login_network_err_others);
            }
        }
    }

    @Override
    protected final Data performInBackground() throws ApiCallException {
        return null;
    }

    @Override
    protected StInfo<Data> runInBackground() {
        ApiContext context = new ApiContext();
        StInfo<Data> stInfo;
        try {
            // The context was just created, so cachedInfo is always null here and every run goes
            // through loadOrFetchInfo. An ApiCallException from the token fetch is reported the
            // same way as one from performRequest.
            if (context.cachedInfo == null) {
                context.loadOrFetchInfo();
            }
            Data result = performRequest(context);
            stInfo = new StInfo<Data>().success(result);
        } catch (ApiCallException exception) {
            ApiError error = addLocalErrorMessage(exception.getError());

            // With the matching keep flag set, the expired subtype is replaced by a plain
            // ApiCallException. The logout below is then skipped and the stored login or device
            // data stays.
            boolean forceReturnLoginExpired = (mKeepToken && exception instanceof ApiCallException.ApiLoginExpiredException)
                    || (mKeepDevice && exception instanceof ApiCallException.ApiDeviceExpiredException);
            ApiCallException retException = exception;
            if (forceReturnLoginExpired) {
                retException = new ApiCallException(exception.getError());
            }

            if (retException instanceof ApiCallException.ApiLoginExpiredException) {
                logout(context, LogoutType.LOGOUT_USER);
            } else if (retException instanceof ApiCallException.ApiDeviceExpiredException) {
                logout(context, LogoutType.LOGOUT_DEVICE);
            }

            // 网络已连接但请求失败时，清除缓存的主机并恢复默认主机
            if (retException.getError().code == 10 && Utils.Network.isNetworkConnected(mActivity)) {
                new Storage(mActivity, mGameId).getHostStore().clear();
                AppGlobals.currentHost = AppGlobals.defaultHost;
            }
            stInfo = new StInfo<Data>().fail(convert2StErrCode(retException), error);
        }
        return stInfo;
    }

}
