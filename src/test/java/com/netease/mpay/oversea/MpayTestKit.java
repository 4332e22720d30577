package com.netease.mpay.oversea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.ui.callback.PageCallback;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.stub.AccountServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts the account server's stand-in and the SDK against it, and waits for what runs off the main thread. */
public class MpayTestKit {
    public static final String GAME_ID = "g_test";

    public final AccountServer server;
    public final Activity activity;

    public MpayTestKit() throws Exception {
        server = AccountServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(activity, "udid-test", new GameConfig(GAME_ID, "test_channel", server.url(), GameLanguage.EN, true));
    }

    /** A login as the login screens make it: the login task with these params, until it is stored. */
    public LoginInfo logIn(AuthParams params) throws Exception {
        final boolean[] done = {false};
        new LoginTask(activity, GAME_ID, params, false,
                new PageCallback() {
                    @Override
                    public void onCodeResult(int code, ErrorInfo errorInfo) {
                        throw new AssertionError(code);
                    }

                    @Override
                    public void onSuccess(ErrorInfo errorInfo) {
                        throw new AssertionError(errorInfo.message);
                    }

                    @Override
                    public void onStateChanged(String step, UserInfo userInfo, boolean showLoading) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        throw new AssertionError(errorInfo.message);
                    }
                }).start();
        await(() -> done[0]);
        return new AccountDatabase(activity, GAME_ID).getLogin().getLoginInfo();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drops a singleton, as a new start of the app would. */
    public static void restart(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** What a Callback2 was told. */
    public static class Result<T> implements Callback2<T> {
        public volatile boolean done;
        public T data;
        public int code;
        public ErrorInfo error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(int code, ErrorInfo error) {
            this.code = code;
            this.error = error;
            done = true;
        }

        public Result<T> await() throws Exception {
            MpayTestKit.await(() -> done);
            return this;
        }
    }
}
