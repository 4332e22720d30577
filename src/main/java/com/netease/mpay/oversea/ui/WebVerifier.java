/*
 * Makes web verification synchronous for a background thread. requestVerify posts a runnable to
 * the UI thread that launches VerifyWebPage, then blocks on lock until the page's callback sets
 * done. A verified outcome returns the callback's string. A cancel throws SdkException built from
 * the error passed to the constructor, with its alerter set to NO_ALERTER.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;

public class WebVerifier {
    private String verifyResult;
    private boolean verified;
    private ErrorInfo loginResult;
    private Activity activity;
    /**
     * Guards verified, verifyResult and done, which the UI-thread callback writes and the waiting
     * thread reads.
     */
    private final Object lock;
    private boolean done;

    public WebVerifier(ErrorInfo loginResult, Activity activity) {
        this.activity = activity;
        this.lock = new Object();
        this.verified = false;
        this.verifyResult = null;
        this.loginResult = loginResult;
    }

    public interface VerifyCallback {
        public void onVerified(String result);

        public void onCancel();
    }

    /**
     * Must be called off the UI thread, since waiting there would keep the posted runnable from
     * ever running. For example, onVerified("abc") makes it return "abc", while onCancel makes it
     * throw.
     */
    public String requestVerify(String url) throws SdkException {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }

        done = false;
        activity.runOnUiThread(new VerifyWebRunnable(url));

        synchronized (lock) {
            try {
                // The loop rechecks done after every wakeup. An interrupt is logged and ends the
                // wait, and then verified decides the outcome.
                while (!done) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Logger.log(e);
            }
        }

        if (!verified) {
            // The error is thrown with no alert shown.
            loginResult.alerter = AlertMode.NO_ALERTER;
            throw new SdkException(loginResult);
        }

        return verifyResult;
    }


    private class VerifyWebRunnable implements Runnable {
        private String url;

        public VerifyWebRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            VerifyWebPage.launch(activity, new TransmissionData.VerifyWebData(url, new VerifyCallback() {
                @Override
                public void onVerified(String result) {
                    synchronized (lock) {
                        verified = true;
                        verifyResult = result;
                        done = true;
                        lock.notify();
                    }
                }

                @Override
                public void onCancel() {
                    synchronized (lock) {
                        done = true;
                        lock.notify();
                    }
                }
            }));
        }
    }

}
