/*
 * Drives SDK start-up. It resolves the API host, loads the game config if needed, asks for storage
 * permission, obtains a device id, then runs the caller's next step and may start a background
 * host speed test. start checks its arguments. checkHostAndProceed applies any cached host and
 * either continues at once or loads config. fetchConfigAndLogin runs ConfigLoadTask, then
 * loadDeviceId runs HostLoadTask. Task failures are shown in a dialog and then reported to the
 * ErrorCallback as state 1001 or 1002.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.LineGameGrowthy;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.device.DeviceIds;
import com.netease.mpay.oversea.login.model.HostCache;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.widget.DialogHelper;

public class StartupFlow {

    /**
     * A null callback throws, since every later error is reported through it. A null or finishing
     * activity is instead reported to the callback with code -1.
     */
    public void start(final Activity activity, final SdkManager.ErrorCallback callback, final Runnable next) throws Exception {
        if (callback == null) {
            throw new Exception("AppCallback is null");
        }

        if (activity == null || activity.isFinishing()) {
            callback.onError(-1, "Activity is null or Activity is finishing");
            return;
        }

        checkHostAndProceed(activity, callback, next);
    }

    /**
     * Starts a HostSpeedTester only once config is loaded and the cached host is missing, belongs
     * to another host-config version, or has expired. Otherwise the cached host stays in use.
     * Before config loads nothing happens, because the domain list comes from that config.
     */
    public void prefetchHost(Context context) {
        HostCache cache = new AccountDatabase(context, SdkManager.getInstance().getGameId()).getHost().getHostForGame();
        if (SdkManager.getSession().isConfigLoaded()) {
            //config is valid
            if (cache == null ||
                    !cache.version.equals(SdkManager.getSession().getHostConfig().version) ||
                    System.currentTimeMillis() > cache.expireAt) {
                new HostSpeedTester(context, SdkManager.getInstance().getGameId(), SdkManager.getSession().getHostConfig()).start();
            }
        }
    }

    private void checkHostAndProceed(final Activity activity, final SdkManager.ErrorCallback callback, final Runnable next) {
        AccountDatabase db = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
        HostCache hostInfo = db.getHost().getHostForGame();
        // The cached host is applied without checking its expiry. Expiry is only looked at in
        // prefetchHost.
        if (hostInfo != null && !TextUtils.isEmpty(hostInfo.host)) {
            SdkManager.getSettings().currentHost = hostInfo.host;
        }

        // With config already loaded, nothing is fetched: next runs, or, without a next step, the
        // callback gets -1.
        if (SdkManager.getSession().isConfigLoaded()) {
            if (next != null) {
                next.run();
            } else {
                callback.onError(-1, "Doing Nothing!!!");
            }
            return;
        }

        // The warning dialog appears only when a default host is set and differs from the fixed
        // string. Its confirm button is the only way onward, so config loading waits for that tap.
        if (SdkManager.getSettings().defaultHost == null
                || SdkManager.getSettings().defaultHost.equals("https://api.sdk.example")) {
            fetchConfigAndLogin(activity, next, callback);
        } else {
            DialogHelper.AlertDialogs.simpleDialog(activity,
                    activity.getString(R.string.netease_mpay_oversea__host_warn),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchConfigAndLogin(activity, next, callback);
                        }
                    }).execute();
        }
    }

    private void fetchConfigAndLogin(final Activity activity, final Runnable next, @NonNull final SdkManager.ErrorCallback callback) {
        ConfigLoadTask task = new ConfigLoadTask(activity, SdkManager.getInstance().getGameId(), true, new Callback2<GameConfig2>() {
            @Override
            public void onSuccess(GameConfig2 gameCfg) {
                SdkManager.getInstance().setDebug(gameCfg.debugMode);

                SdkManager.getSession().setConfig(gameCfg);
                LineGameGrowthy.getInstance().startGrowthy(activity.getApplicationContext());

                // The flow goes on to loadDeviceId whether or not permission is granted.
                // pendingInit is cleared on both paths before the device id is fetched.
                if (SdkManager.getSession().isStoragePermissionGranted(activity)) {
                    SdkManager.getSettings().pendingInit = false;
                    loadDeviceId(activity, next, callback);
                } else {
                    PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            SdkManager.getSettings().pendingInit = false;
                            loadDeviceId(activity, next, callback);
                        }
                    });
                }
            }

            @Override
            public void onError(final int statusCode, final ErrorInfo error) {
                // The dialog built from the error is shown first, and the callback fires only
                // after it completes. Status 10004 maps to state 1001 and any other status to
                // 1002.
                if (PermissionChecker.hasPermission(activity)) {
                    SdkManager.getInstance().handleAccountNotExist(activity);
                }
                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onComplete() {
                        int state = 1002;
                        if (10004 == statusCode) {
                            state = 1001;
                        }
                        callback.onError(state, error.message);
                    }
                }).execute();
            }
        });

        task.start();
    }

    private void loadDeviceId(final Activity activity, final Runnable next, final SdkManager.ErrorCallback callback) {
        String gameId = SdkManager.getInstance().getGameId();
        // The return value of DeviceIds.getId is discarded here.
        DeviceIds.getId(activity, SdkManager.getInstance().getGameId());
        HostLoadTask newTask = new HostLoadTask(activity, gameId, new Callback2<ActionResult>() {
            @Override
            public void onSuccess(ActionResult result) {
                // next runs before the speed-test check. A null next still lets prefetchHost run.
                if (next != null) {
                    next.run();
                }
                prefetchHost(activity);
            }

            @Override
            public void onError(final int statusCode, final ErrorInfo error) {
                // Uses the same dialog-then-callback handling and 10004→1001 / other→1002 mapping
                // as a config-load failure.
                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onComplete() {
                        int state = 1002;
                        if (10004 == statusCode) {
                            state = 1001;
                        }
                        callback.onError(state, error.message);
                    }
                }).execute();
            }
        });
        newTask.start();
    }
}
