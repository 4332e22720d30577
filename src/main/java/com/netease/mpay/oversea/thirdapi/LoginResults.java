/*
 * Delivers provider outcomes to a LoginListener on the main thread, and logs each one under the QA
 * tag.
 */
package com.netease.mpay.oversea.thirdapi;

import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.common.log.Logger;

public class LoginResults {
    /**
     * A failure is delivered inline when already on the main thread and posted otherwise. A null
     * listener only produces the log line.
     */
    public static void notifyFailure(final LoginError error, final LoginListener listener) {
        Logger.log("QA", "Api login Failed. code =" + (error != null ? error.status : "unknown"));
        if (listener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onLoginFailed(error);
            } else {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginFailed(error);
                    }
                });
            }
        }
    }

    public static void runOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Success is always posted to the main looper, even from the main thread, so onLoginSuccess
     * runs after the current call returns.
     */
    public static void notifySuccess(final String accountId, final String accessToken, final LoginListener listener) {
        Logger.log("QA", "Api login Success. uid=" + accountId);
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginSuccess(accountId, accessToken);
                }
            });
        }
    }
}
