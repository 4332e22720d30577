/*
 * A singleton gates user-facing API calls with a two-second cooldown per API name, caches the
 * server configuration and chooses the API host. init sets region and language, clearing cached
 * state when either changes, then loads the stored host or falls back to the default. login first
 * checks the device clock in a TimeValidateTask, then fetches the config. A successful fetch runs
 * the caller's action and may start a SpeedTestThread that times the configured hosts and stores
 * the fastest. Once a config is cached, later logins run the action directly. State is shared
 * through this instance and AppGlobals' static fields.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mpay.oversea.common.AppGlobals;
import com.netease.mpay.oversea.storage.Storage;
import com.netease.mpay.oversea.storage.module.StorageEntry;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.ServerApiTask2;
import com.netease.mpay.oversea.task.TaskErrorNotifier;
import com.netease.mpay.oversea.task.handlers.dialog.DialogDismissListener;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ConfigResponse;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NetConsts;
import com.netease.mpay.oversea.task.net.NetUtils;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 按照ApiName限制请求间隔; 维护自己的配置信息.
 */
public class MpayAppInstance {

    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static MpayAppInstance instance;

    /**
     * True from the moment a TimeValidateTask is started until its onPostExecute. A login arriving
     * in that window skips the clock check and calls requestConfig directly.
     */
    private boolean loginTaskRunning = false;

    /**
     * Null until a config request succeeds; reset clears it, so the next login fetches the config
     * again.
     */
    private ConfigResponse loginResponse;

    /**
     * Maps an API name to the elapsedRealtime of its last allowed call.
     */
    private HashMap<String, Long> lastCallTimes;
    private String appKey;

    public static MpayAppInstance getInstance() {
        synchronized (MpayAppInstance.class) {
            if (instance == null) {
                instance = new MpayAppInstance();
            }
        }
        return instance;
    }

    private MpayAppInstance() {
        reset();
    }

    /**
     * Runs ServerApiTask2 with the currently cached response. On success it caches the new config,
     * points AppGlobals.apiHost at its hostUrl and runs the action. Unless host testing is
     * skipped, it then starts a speed test when the stored host entry is missing, belongs to
     * another productId or has expired. On failure it reports error 1001 to the callback.
     */
    private void requestConfig(@NonNull final Activity activity, @NonNull final String appKey, final ApiRunnable action, @NonNull final MpayLoginCallback callback) {
        new ServerApiTask2(activity, appKey, false, loginResponse, new ServerApiCallback() {
            @Override
            public void onSuccess(Object t) {
                handleConfig((ConfigResponse) t);
            }

            public void handleConfig(ConfigResponse t) {
                loginResponse = t;
                //处理Host相关逻辑
                AppGlobals.apiHost = loginResponse.hostUrl;

                // The action runs before any speed test starts, so it uses the host already
                // selected.
                if (action != null) {
                    action.run();
                }
                if (!AppGlobals.skipHostTest) {
                    StorageEntry entry = new Storage(activity, appKey).getHostStore().get();
                    // expireTime is wall-clock milliseconds, matching how pickBestHost writes it.
                    if (entry == null || !entry.productId.equals(loginResponse.hostConfig.productId) || System.currentTimeMillis() > entry.expireTime) {
                        new SpeedTestThread(activity, appKey).start();
                    }
                }
            }

            @Override
            public void onFailure(ErrCode errCode, ApiError error) {
                if (Utils.Network.isNetworkConnected(activity)) {
                    // The stored host is dropped and the default restored only when the network is
                    // up, so a failure while offline keeps the saved host.
                    new Storage(activity, appKey).getHostStore().clear();
                    AppGlobals.currentHost = AppGlobals.defaultHost;
                }

                TaskErrorNotifier.notifyError(activity, appKey, 1001, error, callback);
            }
        }).execute();
    }


    /**
     * Times each configured host on a background thread and saves the fastest. requestConfig
     * passes the app key as productId, so both the echo URL and the host store are keyed by it.
     */
    public class SpeedTestThread extends Thread {

        private Activity activity;
        private ConfigResponse.HostConfig hostConfig;
        private String productId;
        private final long timeoutMillis = 5000;

        public SpeedTestThread(@NonNull Activity activity, String productId) {
            this.activity = activity;
            this.productId = productId;
            // Takes a snapshot of the host config. getLoginResponse gives an empty ConfigResponse
            // when nothing is cached.
            this.hostConfig = getLoginResponse().hostConfig;
        }

        /**
         * Returns the average milliseconds over at least two requests, and a failed request counts
         * as the full 5000 ms. For example, three tries of 120 ms, 180 ms and one failure give
         * (120+180+5000)/3 = 1766.
         */
        private long measureSpeed(String remoteIpPort, int times) {
            if (times < 2) {
                times = 2;
            }

            String baseUrl = remoteIpPort + "/test/echo/" + productId + "/speed";
            long totalTime = 0;
            for (int i = 0; i < times; i++) {
                // Appending the current time makes each request path distinct.
                String url = baseUrl + System.currentTimeMillis();

                long start = System.currentTimeMillis();
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                try {
                    // The same 5000 ms is used as both the connect and the read timeout.
                    FetchUrl.fetchUrl(0, url, headers, null, null, (int) timeoutMillis, (int) timeoutMillis);
                    totalTime += System.currentTimeMillis() - start;
                } catch (FetchUrl.FetchUrlException e) {
                    totalTime += timeoutMillis;
                }
            }

            return totalTime / times;
        }

        /**
         * An empty host list yields the default host. A single host is taken without timing if it
         * has an http or https scheme, and the default otherwise. With several hosts, each one
         * with a scheme is timed three times. Because the comparison is <=, a later host with an
         * equal average wins. If no host qualifies, bestHost stays null, so the store is cleared
         * and the default is used.
         */
        protected Void pickBestHost() {
            Logging.log("========TestSpeed=========");
            String bestHost = null;
            // Starting at the timeout means a host whose average exceeds it never wins.
            long fastestSpeed = timeoutMillis;

            if (hostConfig.hosts.isEmpty()) {
                bestHost = AppGlobals.defaultHost;
            } else if (hostConfig.hosts.size() == 1) {
                bestHost = hostConfig.hosts.get(0);
                if (!(bestHost.contains("https://") || bestHost.contains("http://"))) {
                    bestHost = AppGlobals.defaultHost;
                }

            } else {
                for (String host : hostConfig.hosts) {
                    if (!(host.contains("https://") || host.contains("http://"))) {
                        continue;
                    }
                    long speed = measureSpeed(host, 3);
                    if (speed <= fastestSpeed) {
                        fastestSpeed = speed;
                        // A host whose every request failed averages exactly the timeout, so the
                        // default host is recorded in its place.
                        if (fastestSpeed == timeoutMillis) {
                            host = AppGlobals.defaultHost;
                        }
                        bestHost = host;
                    }
                }
            }

            if (!TextUtils.isEmpty(bestHost)) {
                StorageEntry entry = new StorageEntry();
                // Converts ttlSeconds to milliseconds in long arithmetic; a ttl of 3600 gives now
                // + 3,600,000.
                entry.expireTime = System.currentTimeMillis() + hostConfig.ttlSeconds * 1000L;
                entry.productId = hostConfig.productId;
                entry.host = bestHost;
                entry.region = AppGlobals.region == null ? AppGlobals.defaultHost : AppGlobals.region.name();
                new Storage(activity, productId).getHostStore().save(entry);
            } else {
                new Storage(activity, productId).getHostStore().clear();
                bestHost = AppGlobals.defaultHost;
            }
            // The global host is replaced from this background thread.
            AppGlobals.currentHost = bestHost;
            Logging.log("QA", "TestSpeed:" + "\nbest Host:" + bestHost);
            return null;
        }


        @Override
        public void run() {
            pickBestHost();
        }
    }

    /**
     * 检查接口请求频率
     *
     * @param apiNameNullable 请求标识
     * @return 是否可以进行请求
     */
    private boolean isRequestAllowed(ApiName apiNameNullable) {
        // A null ApiName or an empty name is always allowed and never recorded.
        String apiName = apiNameNullable == null ? null : apiNameNullable.getValue();
        boolean isAPICool = true;
        if (!TextUtils.isEmpty(apiName)) {
            Long cdTimeStamp = lastCallTimes.get(apiName);
            // Uses elapsedRealtime, so changes to the wall clock do not affect the cooldown. Calls
            // at 10,000 and then 11,500 differ by 1,500 < 2,000, so the second is rejected. A
            // rejected call does not refresh the timestamp, so the next call is allowed from
            // 12,000.
            if (cdTimeStamp != null && (SystemClock.elapsedRealtime() - cdTimeStamp) < 2 * 1000) {
                Logging.log("Enter " + apiName + " too frequent");
                isAPICool = false;
            } else {
                lastCallTimes.put(apiName, SystemClock.elapsedRealtime());
            }
        }
        return isAPICool;
    }

    /**
     * Runs under the class lock. It resets the cached config and cooldowns when the region differs
     * from the current one, or when a non-null language differs. It then sets the network
     * constants, region, language and appKey, and takes the current host from storage or the
     * default.
     */
    public void init(Activity activity, final String appKey, MpayConfig.GameRegion region, MpayConfig.GameLanguage language) {
        synchronized (MpayAppInstance.class) {
            if (region != AppGlobals.region || (language != null && language != AppGlobals.language)) {
                reset();
            }
            configureNetwork();
            AppGlobals.setRegion(region);
            if (language != null) {
                AppGlobals.language = language;
            }
            this.appKey = appKey;
            StorageEntry entry = new Storage(activity, appKey).getHostStore().get();
            if (entry != null && !TextUtils.isEmpty(entry.host)) {
                AppGlobals.currentHost = entry.host;
            } else {
                AppGlobals.currentHost = AppGlobals.defaultHost;
            }
        }
    }

    /**
     * Overwrites the shared NetConsts statics: the time-service URL and 15-second connect and
     * socket timeouts.
     */
    private void configureNetwork() {
        NetConsts.GET_NETWORK_TIME_URL = "https://time-service.example/version";
        NetConsts.NETWORK_CONNECTION_TIMEOUT = 15000;
        NetConsts.NETWORK_SOCKET_TIMEOUT = 15000;
    }

    /**
     * Throws when callback is null. It fails with 1005 for a missing or finishing activity, and
     * for a call still inside its cooldown (with an empty message).
     */
    public void login(final Activity activity, final String appKey, MpayLoginCallback callback, final ApiRunnable action) throws Exception {
        Logging.log("Enter " + action.getApiName());
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            callback.onFailure(1005, "Activity is null or Activity is finishing");
            return;
        }
        if (!isRequestAllowed(action.apiName)) {
            callback.onFailure(1005, "");
        } else {
            // Without a cached config, the clock check and config fetch must come first; the
            // action runs from requestConfig on success.
            if (loginResponse == null) {
                //进行本地时间验证
                if (loginTaskRunning) {
                    requestConfig(activity, appKey, action, callback);
                } else {
                    loginTaskRunning = true;
                    new TimeValidateTask(activity, appKey, action, callback).execute();
                }
            } else {
                //处理自定义的Action
                if (action != null) {
                    action.run();
                } else {
                    // With a config cached but no action, the call is reported as a failure.
                    callback.onFailure(1005, "do nothing");
                }
            }
        }
    }

    /**
     * Checks the device clock in the background while a loading dialog is shown. The config
     * request follows in both outcomes: immediately if the clock is correct, and otherwise after
     * the error dialog is dismissed.
     */
    class TimeValidateTask extends AsyncTask<Void, Void, Boolean> {
        private Activity activity;
        LoadingDialog loadingDialog;
        private String appKey;
        private ApiRunnable action;
        private MpayLoginCallback loginCallback;

        public TimeValidateTask(@NonNull Activity activity, @NonNull String appKey, ApiRunnable action, @NonNull MpayLoginCallback loginCallback) {
            this.activity = activity;
            this.appKey = appKey;
            this.action = action;
            this.loginCallback = loginCallback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return NetUtils.isLocalDateCorrectAtRequest();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.show(activity, false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean dateCorrect) {
            // Clears the flag on the main thread before any follow-up request, so the next login
            // starts a fresh check.
            loginTaskRunning = false;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dateCorrect) {
                //校验通过，执行其他操作，eg:requestConfig
                requestConfig(activity, appKey, action, loginCallback);
            } else {
                ApiError error = new ApiError(11, R.string.netease_mpay_oversea__login_validate_time_error, activity.getString(R.string.netease_mpay_oversea__login_validate_time_error));
                TaskErrorNotifier.notifyError(activity, appKey, 1001, error, new DialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.d("onDialogDismiss", "onDialogDismiss");
                        //对话框关闭后仍继续请求配置
                        requestConfig(activity, appKey, action, loginCallback);
                    }
                });
            }
        }
    }

    /**
     * Uses the same reset rule for language as init, and a null language is ignored.
     */
    public void setLanguage(MpayConfig.GameLanguage language) {
        if (language != null && language != AppGlobals.language) {
            reset();
        }
        if (language != null) {
            AppGlobals.language = language;
        }
    }


    public enum ApiName {
        LOGIN,
        OPEN_BIND_CENTER,
        OPEN_SWITCH_CENTER,
        OPEN_USER_CENTER,
        BIND_GOOGLE, UNBIND;

        String getValue() {
            return name();
        }
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Carries the ApiName used as the cooldown key and in the entry log of login.
     */
    public abstract static class ApiRunnable implements Runnable {

        ApiName apiName;

        ApiRunnable(ApiName apiName) {
            this.apiName = apiName;
        }

        String getApiName() {
            return apiName != null ? apiName.getValue() : null;
        }

    }

    /**
     * Never returns null; when no config is cached, it returns a new empty ConfigResponse each
     * time.
     */
    public ConfigResponse getLoginResponse() {
        return loginResponse != null ? loginResponse : new ConfigResponse();
    }

    /**
     * Clears only the cooldown map and the cached config; the region, language, appKey and host
     * globals are kept.
     */
    public void reset() {
        lastCallTimes = new HashMap<>();
        loginResponse = null;
    }
}
