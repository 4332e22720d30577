/*
 * Drives an in-game help entry made of a floating button, a loading dialog and a web page that
 * opens in one of three webview activities. A page opens either straight from an http URL or from
 * a URL that DataManager builds out of stored token data. When no URL can be built, the bridge
 * asks the host for a token through ITokenRequest and records a pending action, which
 * setGenTokenResponse runs once the response is stored. The mSetGenTokenResponsing flag makes a
 * page-open task wait while a response is being stored. Slow work runs through TaskExecutor and
 * view changes are posted to the UI thread; setTokenRequest needs to be called before any path
 * asks for a token.
 */
package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx2;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.view.FloatWindow;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmBridge {

    private static final String TAG = "gm_bridge";

    /**
     * Pending-action codes kept in mTodoAfterSetGenTokenResponse, where 0 means nothing is
     * pending.
     */
    private static final int OPEN_PAGE_AFTER_SETGENTOKENRESPONSE = 2;
    private static final int SHOW_MENUS_AFTER_SETGENTOKENRESPONSE = 1;

    /**
     * Written by openGMPage or requestMenus before a token request, then read and reset to 0 by
     * the worker in setGenTokenResponse, so one response runs only the action recorded most
     * recently.
     */
    private int mTodoAfterSetGenTokenResponse;

    /**
     * Static, so a single listener is shared by every GmBridge instance and each call to
     * setWebCloseListener replaces it.
     */
    public static IWebCloseListener sWebCloseListener;

    /**
     * Last visibility asked for through setFloatBtnVisible; sdkOnResume shows the button again
     * only when this is true, so a hidden button stays hidden across pause and resume.
     */
    private boolean mVisible = true;
    /**
     * Volatile because the calling thread and a worker write it while the openGMPage task polls it
     * from another thread.
     */
    private volatile boolean mSetGenTokenResponsing;

    private String mRefer;
    /**
     * Cast to Activity in openGMPage, so it has to be an Activity whenever a page is opened.
     */
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private FloatWindow mFloatWindow;
    private DataManager mDataManager;
    private ITokenRequest mTokenRequest;

    public void sdkOnResume() {
        if (mFloatWindow != null && mVisible) {
            mFloatWindow.show();
        }
    }

    public void sdkOnPause() {
        if (mFloatWindow != null) {
            mFloatWindow.hide();
        }
    }

    public GmBridge(Context context) {
        mContext = context;
        // Sets up TaskExecutor before any method here queues work; destroy shuts it down.
        TaskExecutor.init(2, 5, 0);
        mDataManager = new DataManager(context);
    }

    public void setDebug(boolean debug) {
        NgLog.setDebug(debug);
    }

    public void setTokenRequest(ITokenRequest tokenRequest) {
        this.mTokenRequest = tokenRequest;
    }

    public void setWebCloseListener(IWebCloseListener webCloseListener) {
        GmBridge.sWebCloseListener = webCloseListener;
    }

    public void setRoleId(String roleId) {
        mDataManager.setRoleId(roleId);
    }

    public void setLanguage(final String language) {
        /**
         * 异步线程处理
         */
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // 加载I18n数据
                I18nManager.loadData(mContext, language);
            }
        });
    }


    /**
     * 获取gmtoken成功的回调
     */
    public void setGenTokenResponse(final String json) {
        hideLoadingDialog();
        // Set before the task is queued, so an openGMPage task that starts in the meantime waits
        // for this response instead of reading the old token data.
        mSetGenTokenResponsing = true;
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                mDataManager.setGenTokenResponse(json);
                // Cleared as soon as the data is stored, which releases any openGMPage task
                // polling in its wait loop.
                mSetGenTokenResponsing = false;
                // Example: openGMPage found no URL and recorded 2, so the page is retried with the
                // saved mRefer. A recorded 1 from requestMenus expands the float window menu
                // instead, or does nothing when no window exists yet.
                if (mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openGMPage(mRefer);
                        }
                    });
                } else if (mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE && mFloatWindow != null) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFloatWindow.showExpandLayout();
                        }
                    });
                }
                // Reset even when no branch matched, so a later response never repeats an old
                // action.
                mTodoAfterSetGenTokenResponse = 0;
            }
        });
    }

    public void openGMPage(final String refer) {
        NgLog.d(TAG, "ntOpenGMPage : " + refer);
        // 判断是否是刘海屏
        final boolean hasCutout = CutoutUtil.hasCutout((Activity)mContext);
        NgLog.d(TAG, "hasCutout : " + hasCutout);

        // Saved so the token callback can open this same refer again.
        mRefer = refer;
        /*
         * 如果传递的是http开头的url，直接打开webview
         * 否则需要通过gmtoken数据拼出完整url，拿不到时先request token
         */
        if (!TextUtils.isEmpty(refer) && refer.startsWith("http")) {
            // Only a refer starting with "http" skips the token data; null, empty and every other
            // value are resolved through DataManager below.
            gotoGMWebviewActivity(refer, hasCutout);

        } else {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    // gmtoken数据正在更新时，阻塞等待更新完成
                    while (mSetGenTokenResponsing) {
                        try {
                            // Polls every 20 ms until the worker in setGenTokenResponse clears the
                            // flag; an interrupt is only printed and the loop carries on.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    final String url = mDataManager.getWholeUrl(refer);
                    // An empty URL means there is no usable token data yet, so the page is
                    // recorded as pending and a token is requested; setGenTokenResponse later
                    // calls openGMPage again with mRefer.
                    if (TextUtils.isEmpty(url)) {
                        mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
                        showLoadingDialog();
                        mTokenRequest.doRequest();
                    } else {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gotoGMWebviewActivity(url, hasCutout);
                            }
                        });
                    }
                }
            });
        }
    }

    private void gotoGMWebviewActivity(String url, boolean hasCutout) {
        int applicationTargetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
        Intent intent;
        // API 26 with a target SDK of 27 or higher always gets GMWebviewActivityEx, even when
        // THEME_TRANSLUCENT is set; otherwise a non-zero THEME_TRANSLUCENT picks Ex2, and the base
        // activity is the default.
        if (Build.VERSION.SDK_INT == 26 && applicationTargetSdkVersion >= Build.VERSION_CODES.O_MR1) {
            intent = new Intent(mContext, GMWebviewActivityEx.class);

        } else if (GmSettings.THEME_TRANSLUCENT != 0) {
            intent = new Intent(mContext, GMWebviewActivityEx2.class);

        } else {
            intent = new Intent(mContext, GMWebviewActivity.class);
        }
        // The URL and the cutout flag reach the started activity only through these two extras.
        intent.putExtra("GM_WEBVIEW_URL", url);
        intent.putExtra("GM_HASCUTOUT", hasCutout);
        mContext.startActivity(intent);
        // Closes any dialog that was shown while waiting for a token, now that the page has been
        // started.
        hideLoadingDialog();
    }

    public void setFloatBtnVisible(final boolean visible) {
        // Stored at once on the calling thread, so sdkOnResume sees the new value even before the
        // UI task runs.
        mVisible = visible;
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFloatWindow == null) {
                    // The window is created lazily on first use, pinned to the bottom-left corner
                    // and given this bridge.
                    mFloatWindow = new FloatWindow(mContext, GmBridge.this, Gravity.BOTTOM | Gravity.LEFT);
                }
                if (visible) {
                    mFloatWindow.show();
                } else {
                    mFloatWindow.hide();
                }
            }
        });
    }

    public void receiveMessage(final String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        // Any non-empty message shows the floating button, creating it if needed, before the red
        // marks are applied.
        setFloatBtnVisible(true);

        /*
         * 分析json:
         * {"menu_id":"10003", "msgs":[{"menu_id":"10001"}, {"menu_id":"10002"}]}
         */
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // When "msgs" is present, only its entries are used and the top-level menu_id is
            // ignored: the sample above adds 10001 and 10002 but not 10003.
            JSONArray menuIds = jsonObject.optJSONArray("msgs");
            if (menuIds != null) {
                int length = menuIds.length();
                for (int i = 0; i < length; i++) {
                    JSONObject subJsonObject = menuIds.optJSONObject(i);
                    if (subJsonObject != null) {
                        // optString returns an empty string for an entry that lacks menu_id, and
                        // that empty id is passed on as well.
                        mDataManager.addRedIds(subJsonObject.optString("menu_id"));
                    }
                }
            } else {
                mDataManager.addRedIds(jsonObject.optString("menu_id"));
            }

            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows every id gathered so far by DataManager, not only the ones from this
                    // message.
                    mFloatWindow.showRed(mDataManager.getRedIds());
                }
            });
        } catch (Exception e) {
            // Unparseable JSON ends up here and is only logged.
            NgLog.e(TAG, "ntReceiveMessage error : " + e.getMessage());
        }
    }


    public void destroy() {
        NgLog.d(TAG, "destroy ##");
        hideLoadingDialog();
        // gm关闭的时候，把webviewActivity也关掉
        Activity instance = GMWebviewActivity.getInstance();
        if (instance != null) {
            instance.finish();
        }
        TaskExecutor.shutdown();
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    public FloatWindow getFloatWindow() {
        return mFloatWindow;
    }

    public void requestMenus() {
        mTodoAfterSetGenTokenResponse = SHOW_MENUS_AFTER_SETGENTOKENRESPONSE;
        showLoadingDialog();
        // Unlike openGMPage, this asks for a token even when token data already exists; the
        // response then expands the menu.
        mTokenRequest.doRequest();
    }


    /**************************************** LoadingDialog begin *****************************************/
    private void showLoadingDialog() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created lazily and reused until hideLoadingDialog destroys it.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.show();
            }
        });
    }

    private void hideLoadingDialog() {
        // The outer check avoids posting a task when no dialog exists. The inner check runs again
        // on the UI thread because an earlier queued hide may already have destroyed the dialog.
        if (mLoadingDialog != null) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.destroy();
                        // Cleared so the next showLoadingDialog builds a new dialog.
                        mLoadingDialog = null;
                    }
                }
            });
        }
    }
    /**************************************** LoadingDialog end *****************************************/
}
