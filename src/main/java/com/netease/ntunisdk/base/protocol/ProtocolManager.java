/*
 * Runs a user-agreement prompt for a host Activity. init stores the language property in a shared
 * static, shows a toast when the default text asset is missing, and refreshes the latest protocol
 * in the background when a network is available. showProtocol repeats the language step and the
 * refresh on a worker thread and falls back to local text. Unless forced, it asks the provider
 * whether this uid must see the prompt, then shows the dialog on the UI thread. handleOnResume
 * forwards the Activity's resume, and a static helper ends this process along with processes whose
 * names extend its name.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolGlobalManager;
import com.netease.ntunisdk.base.protocol.view.ProtocolDialog;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProvider;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {
    private final static String TAG = "UniSDK-protocol-manager";

    private ProtocolDialog mDialog;
    private Activity mActivity;
    private ProtocolProvider mProvider;

    /**
     * The dialog and the provider are bound to the same Activity. showProtocol creates a new
     * dialog only if mDialog has become null.
     */
    public ProtocolManager(Activity activity) {
        mActivity = activity;
        mDialog = new ProtocolDialog(activity);
        mProvider = new ProtocolProvider(activity);
    }

    /**
     * 初始化
     */
    public void init() {
        String language = SdkMgr.getInst().getPropStr("COMPACT_LAN");
        UniSdkUtils.i(TAG, "language = " + language);
        ProtocolGlobalManager.sLanguage = language;

        //是否有assets文件
        String fileName = ProtocolGlobalManager.getDefaultProtocolTextFileName();
        boolean isExist = FileUtil.isAssetsFileExist(mActivity, fileName);
        // A missing asset only produces a toast, and init goes on.
        if (!isExist) {
            String msg = String.format("没有拷贝默认协议文本(%s)到assets", fileName);
            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        }

        // Without a network no refresh runs here. showProtocol still runs checkLatestProtocol on
        // every call.
        if (UniSdkUtils.isNetworkAvailable(mActivity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //先检查，是否有新的版本
                    mProvider.checkLatestProtocol();
                }
            }).start();
        }
    }

    /**
     * 对应Activity 的onResume
     */
    public void handleOnResume() {
        UniSdkUtils.i(TAG, "handleOnResume");
        if (mDialog != null) {
            mDialog.resume();
        }
    }


    /**
     * 展示协议页面
     *
     * @param uid   用户id
     * @param force 是否强制显示，忽略已经显示过的场景
     */
    public void showProtocol(final String uid, final boolean force) {

        UniSdkUtils.i(TAG, "showProtocol >> uid = " + uid);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The language is read again so that a change since init reaches the provider
                // through the shared static.
                String language = SdkMgr.getInst().getPropStr("COMPACT_LAN");
                UniSdkUtils.i(TAG, "language = " + language);
                ProtocolGlobalManager.sLanguage = language;
                // 检查协议版本是否有更新；取不到协议文本时用默认文本
                mProvider.checkLatestProtocol();
                // Local text is loaded only when the base protocol still has empty text after the
                // refresh.
                if (TextUtils.isEmpty(mProvider.getProtocolText(mProvider.getBaseProtocol()))) {
                    mProvider.loadLocalProtocol();
                }

                //查询该用户是否需要展示协议
                boolean needShow = force;
                // With force set to true, the per-uid check is skipped and the dialog is always
                // requested.
                if (!force) {
                    needShow = mProvider.checkNeedShowProtocolByUid(uid);
                }

                if (!needShow) {
                    UniSdkUtils.i(TAG, "no need showCompactView ");
                    return;
                }

                // The text is read on the worker thread and captured as final, so the UI runnable
                // shows this exact value.
                final String text = mProvider.getProtocolText(mProvider.getBaseProtocol());
                final GlobalInfo globalInfo = ProtocolGlobalManager.initGlobalInfo(mActivity);
                if (globalInfo != null) {
                    UniSdkUtils.i(TAG, globalInfo.toString());
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mDialog == null) {
                            mDialog = new ProtocolDialog(mActivity);
                        }
                        mDialog.setUid(uid);
                        mDialog.setProvider(mProvider);
                        mDialog.seProtocolGlobalInfo(globalInfo);
                        // A call made while the dialog is open still updates the uid, provider and
                        // global info, but it does not show the text again.
                        if (!mDialog.isShowing()) {
                            mDialog.show(text, force);
                        }
                    }
                });
            }
        }).start();

    }


    public static void killProcess(Context mContext) {
        int pid = android.os.Process.myPid();
        String mainProcessName = "";
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager.getRunningAppProcesses();
        // The running-process list is scanned for this pid to get the main process name. If
        // nothing matches, only this process is killed.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (pid == info.pid) {
                mainProcessName = info.processName;
                break;
            }
        }

        UniSdkUtils.i(TAG, "mainProcessName = " + mainProcessName);
        if (TextUtils.isEmpty(mainProcessName)) {
            android.os.Process.killProcess(pid);
        } else {

            List<Integer> pids = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
                UniSdkUtils.i(TAG, appProcess.processName);
                // A process counts as related when its name contains the main name but differs
                // from it, e.g. main "com.x.game" matches "com.x.game:push".
                if (appProcess.processName.contains(mainProcessName)
                        && !appProcess.processName.equals(mainProcessName)) {
                    UniSdkUtils.i(TAG, "add " + appProcess.pid);
                    pids.add(appProcess.pid);
                }
            }
            for (Integer id : pids) {
                UniSdkUtils.i(TAG, "id = " + id);
                android.os.Process.killProcess(id);
            }
            // This process is killed last, after the related pids, because killing it first would
            // end the loop before the others were reached.
            android.os.Process.killProcess(pid);
        }
    }


}
