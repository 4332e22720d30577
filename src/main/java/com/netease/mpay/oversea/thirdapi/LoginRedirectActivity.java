/*
 * Runs a browser-based login inside a host activity and returns a login code to the waiting
 * caller. Launcher puts one Callback2 into the static pendingCallbacks list and launches this
 * handler with type 1 and a game id. The handler moves through Status: Init on create, Start while
 * ProfileTask fetches a code and URL, Login once the browser opens. When the activity is again
 * resumed and focused, resumeFlow finishes with success, setting the activity result and notifying
 * and removing each pending callback; failures take the same route with an optional message.
 * Status, game id and code survive recreation through onSaveState and restoreState.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayActivityStub;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.auth.model.NamedValue;
import com.netease.mpay.oversea.auth.task.ProfileTask;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.ui.ActivityHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginRedirectActivity extends ActivityHandler {
    /**
     * Static so the caller's callback outlives the launching call; each finish empties it, and
     * Launcher refuses a new login while it holds anything.
     */
    static ArrayList<Callback2> pendingCallbacks = new ArrayList<>();
    private String gameId;
    private String loginCode;
    /**
     * resumeFlow acts only when this and resumed are both true; resumed starts true, so gaining
     * window focus is the usual trigger after create.
     */
    boolean windowFocused = false;
    boolean resumed = true;
    private Status status = Status.None;

    public LoginRedirectActivity(Activity activity) {
        super(activity);
    }

    /**
     * Sets type 2 with loginCode and an optional msg extra, still as RESULT_OK, so an error
     * differs from success only by msg. Each pending callback gets onFailure and is removed, so
     * onDestroy later sees an empty list; if one throws, the rest are cleared unnotified, and
     * finish always runs.
     */
    private synchronized void finishWithError(String msg) {
        status = Status.Finish;
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("type", 2);
            intent.putExtra("login_code", loginCode);
            if (!TextUtils.isEmpty(msg))
                intent.putExtra("msg", msg);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        try {
            if (pendingCallbacks != null) {
                Iterator<Callback2> iterator = pendingCallbacks.iterator();
                while (iterator.hasNext()) {
                    Callback2 cb = iterator.next();
                    cb.onFailure(msg);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            // defense
            if (pendingCallbacks != null)
                pendingCallbacks.clear();
        } finally {
            activity.finish();
        }
    }

    /**
     * Ignored unless status is Start, so a ProfileTask result arriving after the flow finished
     * cannot open the browser. A failing startActivity, e.g. nothing handles ACTION_VIEW, ends
     * with the no-browser message.
     */
    private synchronized void openBrowser(String url) {
        if (status != Status.Start)
            return; // invalid status

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            activity.startActivity(i);
            // Marks the browser as opened; onStop then turns this into None through reset, and the
            // return is treated as done.
            status = Status.Login;
        } catch (Exception e) {
            final String msg = activity.getString(R.string.netease_mpay_oversea__login_error_no_browser);
            finishWithError(msg);
        }
    }

    /**
     * Without a game id the saved flow cannot continue and fails. Saved ints match Status
     * ordinals, e.g. Login is 3 and maps back to Login; unknown values become None. Any exception
     * resets all three fields instead of failing.
     */
    private void restoreState(@NonNull Bundle savedInstanceState) {
        try {
            gameId = savedInstanceState.getString("game_id");
            if (TextUtils.isEmpty(gameId)) {
                finishWithError(null);
                return;
            }

            loginCode = savedInstanceState.getString("code");
            int s = savedInstanceState.getInt("status", 0);
            switch (s) {
                case 1:
                    status = Status.Init;
                    break;
                case 2:
                    status = Status.Start;
                    break;
                case 3:
                    status = Status.Login;
                    break;
                case 4:
                    status = Status.Finish;
                    break;
                default:
                    status = Status.None;
                    break;
            }
        } catch (Exception e) {
            gameId = null;
            loginCode = null;
            status = Status.None;
        }
    }

    /**
     * Init starts the ProfileTask; Login, None and Finish all finish with success using the
     * current loginCode; Start keeps waiting for the task.
     */
    private synchronized void resumeFlow() {
        if (!resumed || !windowFocused) {
            return;
        }

        if (status == Status.Init) {
            startLogin();
        } else if (status == Status.Login || status == Status.None || status == Status.Finish) {
            finishWithSuccess();
        }
    }

    /**
     * Status becomes Start before the task runs, so reset keeps gameId and resumeFlow starts no
     * second task while it loads. The NamedValue carries the login code in name and the URL in
     * value; either empty fails.
     */
    private synchronized void startLogin() {
        status = Status.Start;

        new ProfileTask(activity, gameId, new com.netease.mpay.oversea.login2.Callback2<NamedValue>() {
            @Override
            public void onSuccess(NamedValue result) {
                // invoke the url.
                if (result == null || TextUtils.isEmpty(result.name) || TextUtils.isEmpty(result.value)) {
                    finishWithError(null);
                } else {
                    loginCode = result.name;
                    // open in browser.
                    openBrowser(result.value);
                }
            }

            @Override
            public void onError(int errorCode, ErrorInfo info) {
                // report to host
                String msg = (info != null) ? info.message : null;
                finishWithError(msg);
            }

        }).start();
    }

    /**
     * Reports type 2 with loginCode, which is still null when no code was fetched, e.g. when
     * onCreate saw a type other than 1.
     */
    private synchronized void finishWithSuccess() {
        status = Status.Finish;
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("type", 2);
            intent.putExtra("login_code", loginCode);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        try {
            if (pendingCallbacks != null) {
                Iterator<Callback2> iterator = pendingCallbacks.iterator();
                while (iterator.hasNext()) {
                    Callback2 cb = iterator.next();
                    cb.onSuccess(loginCode);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            // defense
            if (pendingCallbacks != null)
                pendingCallbacks.clear();
        } finally {
            activity.finish();
        }
    }

    /**
     * While the browser is open status is Login, so stopping turns it into None; on return
     * resumeFlow sees None and finishes with success, keeping loginCode.
     */
    private synchronized void reset() {
        if (status == Status.Start)
            return; // profile task still loading, let it open the browser
        gameId = null;
        status = Status.None;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause");
        resumed = false;
    }

    /**
     * A fresh launch enters Init only with type 1 and a non-empty game_id; any other type, such as
     * a missing extra read as -1, finishes with success at once. The login itself waits for
     * resumeFlow.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay_oversea__loading_layout);
        Logger.log("uri:" + activity.getIntent().getDataString());

        if (savedInstanceState == null) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                finishWithError(null);
                return;
            }

            int type = intent.getIntExtra("type", -1);
            Logger.log("uri:" + intent.getDataString());
            if (type == 1) {
                gameId = intent.getStringExtra("game_id");
                if (TextUtils.isEmpty(gameId)) {
                    finishWithError(null);
                    return;
                }

                status = Status.Init;
            } else {
                finishWithSuccess();
            }
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.log("onWindowFocusChanged:" + hasFocus);
        Logger.log("uri:" + activity.getIntent().getDataString());

        windowFocused = hasFocus;
        resumeFlow();
    }

    /**
     * Stores status as its ordinal so restoreState's switch can map it back.
     */
    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (outState == null)
            return;

        outState.putString("game_id", gameId);
        outState.putString("code", loginCode);
        outState.putInt("status", status.ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");

        resumed = true;
        resumeFlow();
    }

    /**
     * Calls resumeFlow too, though it acts only once both flags are set.
     */
    @Override
    public void onStart() {
        super.onStart();

        resumeFlow();
    }

    @Override
    public void onStop() {
        super.onStop();
        reset();
    }

    /**
     * The finish methods empty pendingCallbacks, so after a normal end this check fails and the
     * caller is not told twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // closed before the flow ended (e.g. back pressed while loading): let the waiting login hear of it
        if (activity.isFinishing() && !pendingCallbacks.isEmpty())
            finishWithError(null);
    }

    /**
     * onSuccess carries the login code; onFailure carries a message that may be null.
     */
    interface Callback2 {
        void onSuccess(String code);

        void onFailure(String msg);
    }

    /**
     * Order matters: onSaveState stores the ordinal, and restoreState's switch assumes None
     * through Finish are 0 through 4.
     */
    enum Status {
        None, // 初始状态
        Init, // 初始化登录流程
        Start, // 登录流程开始
        Login, // 已跳转浏览器登录
        Finish, // 登录流程结束
    }

    static class Launcher {
        /**
         * Passes type 1 and the game id that onCreate checks, with request code 101, to
         * MpayActivityStub.launchForResult.
         */
        private static void launchLogin(Activity activity, String gameId) {
            final Intent intent = new Intent();
            intent.putExtra("game_id", gameId);
            intent.putExtra("type", 1);
            MpayActivityStub.launchForResult(activity, LoginRedirectActivity.class, intent,
                    101);
        }

        /**
         * A null listener is skipped, so the activity still launches with nobody queued to hear
         * the result.
         */
        private static void addListener(Callback2 l) {
            if (l == null)
                return;
            pendingCallbacks.add(l);
        }

        /**
         * A refused start drops l without notifying it; the login already pending keeps the
         * activity.
         */
        public void start(Activity activity, String gameId, Callback2 l) {
            // Only one pending login at a time.
            if (pendingCallbacks.size() >= 1)
                return;

            addListener(l);
            launchLogin(activity, gameId);
        }
    }
}
