/*
 * Runs one Android runtime-permission request inside an activity and reports the outcome through a
 * PermissionCallback. The static start methods put the caller's callback in a static map keyed by
 * its hash code, and pass that key, the permission and a login flag as intent extras. onCreate
 * takes the callback back out and shows a dialog; confirming it issues the system request with
 * code 101. handlePermissionResult then reports the result, or first offers one retry, and
 * retrySetting (kept across state saves) lets onDestroy report the granted state after a retry.
 * isLogin only chooses which string resources the dialogs and toasts show.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.cache.SdkConfigStore;
import com.netease.mpay.oversea.login.model.LoginState;
import com.netease.mpay.oversea.widget.DialogHelper;

public class PermissionRequestPage extends ActivityHandler {
    private PermissionCallback callback;
    /**
     * Shared by all instances. An entry lives from start until onCreate reads and removes it.
     * Because the key is the callback's hash code, two pending callbacks with equal hash codes
     * overwrite each other.
     */
    private static SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<PermissionCallback>();
    private String dialogMessage;
    private String albumMessage;
    private String toastMessage;
    /**
     * Set once the user picks retry. From then on handlePermissionResult offers no second retry
     * dialog, and onDestroy reports the granted state.
     */
    private boolean retrySetting = false;
    private boolean isLogin = false;
    private String permission;
    private String gameId;

    public PermissionRequestPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Only code 101, the code requestPermission uses, is treated as a real answer, and any other
     * code reports false. Only one permission is requested, so the first grant entry decides the
     * result.
     */
    private void handlePermissionResult(int requestCode, final int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                // A retry dialog is offered only when all three hold: no retry has happened yet,
                // the SDK enables retries, and the system says a rationale should be shown for
                // this permission.
                boolean shouldRetry = !retrySetting
                        && SdkManager.getInstance().isEnableRequestPermissionRetry()
                        && ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        permission);
                if (shouldRetry) {
                    String cancel;
                    String retry;
                    if (isLogin) {
                        dialogMessage = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                        cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                        retry = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
                    } else {
                        dialogMessage = activity.getString(R.string.netease_mpay_oversea__permission_album_retry);
                        cancel = activity.getString(R.string.netease_mpay_oversea__lvu_cancel);
                        retry = activity.getString(R.string.netease_mpay_oversea__lvu_retry);
                    }
                    DialogHelper.AlertDialogs.dialog(activity,
                            dialogMessage,
                            retry,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    requestPermission();
                                    // The flag is set after the request is issued, but the answer
                                    // only arrives later through onRequestPermissionsResult.
                                    retrySetting = true;
                                }
                            },
                            cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (callback != null) {
                                        callback.onResult(false);

                                    }
                                    activity.finish();
                                }
                            })
                            .execute();
                    // Returning here skips clearing the callback and finishing the activity, so
                    // the dialog stays up and the callback can still get the retry outcome.
                    return;
                } else {
                    if (isLogin) {
                        toastMessage = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                    } else {
                        toastMessage = activity.getString(R.string.netease_mpay_oversea__permission_album_refuse);
                    }
                    Toast.makeText(this.activity, toastMessage, Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
        // Clearing the callback stops onDestroy, which only reports through a non-null callback,
        // from reporting a second time.
        callback = null;
        activity.finish();
    }

    public static void start(final Activity activity, final PermissionCallback callback) {
        // Login flavour of start, asking for external-storage write permission.
        start(activity, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    public static void start(final Activity activity, boolean isLogin, final String permission, final PermissionCallback callback) {
        Intent intent = new Intent();
        if (callback != null) {
            // A null callback puts no extras at all. onCreate then reads a null permission and
            // finishes at once without asking.
            pendingCallbacks.put(callback.hashCode(), callback);
            intent.putExtra("is_login", isLogin);
            intent.putExtra("callback_id", callback.hashCode());
            intent.putExtra("permission", permission);
        }
        ActivityLauncher.launchIntentWithType(activity, 20, intent);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this.activity, new String[]{permission}, 101);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retrySetting is restored here as well as in onRestoreState, so a recreated page still
        // knows a retry took place.
        if (savedInstanceState != null) {
            retrySetting = savedInstanceState.getBoolean("RETRY_SETTING", false);
        }
        final Intent intent = activity.getIntent();
        // -1 means the intent carries no callback id, and then callback stays null.
        int key = intent.getIntExtra("callback_id", -1);
        if (key != -1) {
            callback = pendingCallbacks.get(key);
            // Removed straight away so the static map does not keep the callback once this page
            // owns it.
            pendingCallbacks.remove(key);
        }
        gameId=SdkManager.getInstance().getGameId();
        isLogin = intent.getBooleanExtra("is_login", true);
        permission = intent.getStringExtra("permission");
        if (TextUtils.isEmpty(permission)) {
            if (callback != null) {
                callback.onResult(false);
            }
            activity.finish();
            return;
        }
        // When the settings flag is on and the system says no rationale is needed, the page does
        // not ask at all. It shows a one-button message, and that button reports false and
        // finishes.
        if (SdkManager.getSettings().ignoreStoragePermission
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                permission)) {
            String button;
            if (isLogin) {
                toastMessage = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                button = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            } else {
                toastMessage = activity.getString(R.string.netease_mpay_oversea__permission_album_refuse);
                button = activity.getString(R.string.netease_mpay_oversea__lvu_confirm);
            }
            DialogHelper.AlertDialogs.simpleDialog(activity,
                    toastMessage,
                    button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            activity.finish();
                        }
                    }).execute();
        } else {
            String confirm;
            if (isLogin) {
                albumMessage = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                confirm = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            } else {
                albumMessage = activity.getString(R.string.netease_mpay_oversea__permission_album);
                confirm = activity.getString(R.string.netease_mpay_oversea__lvu_confirm);
            }
            DialogHelper.AlertDialogs.simpleDialog(activity,
                    albumMessage,
                    confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Confirming first saves the login state: enabled comes from the
                            // settings, and autoLogin is set to true. It then copies that true
                            // value into ignoreStoragePermission before issuing the system
                            // request.
                            SdkConfigStore sdkConfigStore=new SdkConfigStore(activity,gameId);
                            LoginState runtimeConfig=sdkConfigStore.getConfig();
                            runtimeConfig.enabled = SdkManager.getSettings().stateEnabled;
                            runtimeConfig.autoLogin = true;
                            sdkConfigStore.saveConfig(runtimeConfig);
                            SdkManager.getSettings().ignoreStoragePermission = runtimeConfig.autoLogin;
                            requestPermission();
                        }
                    }).execute();
        }
    }

    @Override
    public void onSaveState(final Bundle outState) {
        super.onSaveState(outState);

        // With no bundle there is nothing to write, so only the superclass call happens.
        if (outState == null) {
            return;
        }

        outState.putBoolean("RETRY_SETTING", retrySetting);
    }

    @Override
    public void onRestoreState(final Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        retrySetting = savedInstanceState.getBoolean("RETRY_SETTING", false);
    }

    /**
     * After a retry, the result is normally reported by handlePermissionResult, which clears the
     * callback. Reporting here therefore happens only if the page is destroyed before that answer
     * arrives.
     */
    @Override
    public void onDestroy() {
        // Only after a retry request: report whether the permission is now granted
        if (!retrySetting) {
            return;
        }

        if (callback != null) {
            callback.onResult(PermissionChecker.hasPermission(activity, permission));
        }

        activity.finish();
    }

    /**
     * onResult gets true only when the permission is granted. Every refusal, cancel or
     * missing-permission path passes false.
     */
    public interface PermissionCallback {
        void onResult(boolean result);
    }
}
