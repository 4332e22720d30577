/*
 * Shows a verification web page in its own activity and reports the outcome to the callback
 * carried in VerifyWebData. launch starts the activity through ActivityLauncher. onCreate then
 * takes the data from the constructor or the intent, builds a WebViewController on its URL and
 * shows it. A token from onVerify2 goes to onVerified, while login success, errors and close all
 * call onCancel, and the activity finishes in every one of these cases.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.widget.WindowUtils;

public class VerifyWebPage extends ActivityHandler {
    /**
     * Given to the constructor or, when null, read from the intent in parseArgs. It carries the
     * URL and the callback.
     */
    protected TransmissionData.VerifyWebData verifyData;
    private String url;
    private WebViewController webPage;
    /**
     * Created on the first window focus and released in onDestroy.
     */
    protected SoftInputAdjuster softInputAdjuster;
    public VerifyWebPage(Activity activity, TransmissionData.VerifyWebData verifyData) {
        super(activity);
        this.verifyData = verifyData;
    }

    public static void launch(Activity activity, TransmissionData.VerifyWebData verifyData) {
        ActivityLauncher.launchForResult(activity, -1, 32, verifyData);
    }

    private void finishWithResult(String verifyResult) {
        // The callback is obtained through takeCallback and may be null. The activity finishes
        // either way.
        WebVerifier.VerifyCallback verifyCallback = verifyData.takeCallback();
        if (verifyCallback != null) {
            verifyCallback.onVerified(verifyResult);
        }

        activity.finish();
    }

    private void finishWithoutResult() {
        WebVerifier.VerifyCallback verifyCallback = verifyData.takeCallback();
        if (verifyCallback != null) {
            verifyCallback.onCancel();
        }

        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // parseArgs finishes the activity itself when the data or URL is missing, so onCreate only
        // has to return.
        if (!parseArgs(activity.getIntent())) {
            return;
        }

        webPage = new WebViewController(activity);
        webPage.setPageUrl(url);
        // Only onVerify2 produces a result. Login success, errors and close all end as a cancel.
        webPage.setListener(new WebViewController.WebViewCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                finishWithoutResult();
            }

            @Override
            public void onVerify2(String token) {
                finishWithResult(token);
            }

            @Override
            public void onError2(int type, ErrorInfo error) {
                finishWithoutResult();
            }

            @Override
            public void onClose() {
                finishWithoutResult();
            }
        });

        if (webPage == null) {
            finishWithoutResult();
            return;
        }

        View rootView = webPage.createView(R.layout.netease_mpay_oversea__web, null);

        // A null view from createView is treated as a cancel.
        if (rootView == null) {
            finishWithoutResult();
            return;
        }

        activity.setContentView(rootView);
        webPage.showFirstPage();
    }

    protected String getUrl() {
        if (verifyData == null || TextUtils.isEmpty(verifyData.url)) {
            return null;
        }
        return verifyData.url;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Layout setup runs each time focus is gained, and any error in it is ignored. The
        // keyboard adjuster is created once, and it focuses the web view when the keyboard opens.
        if (!hasFocus) {
            return;
        }

        try {
            WindowUtils.setupWebLayoutFromContent(activity);
            if (softInputAdjuster == null) {
                softInputAdjuster = SoftInputAdjuster.create(activity, new SoftInputAdjuster.SoftInputListener() {
                    @Override
                    public void onKeyboardChanged(boolean open) {
                        if (open && webPage != null) {
                            webPage.requestWebFocus();
                        }
                    }
                });
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether the web view went back a page.
        return webPage.goBackIfPossible();
    }

    protected boolean parseArgs(Intent intent) {
        if (verifyData == null) {
            try {
                verifyData = (TransmissionData.VerifyWebData) intent.getBundleExtra("data").getParcelable("data");
            } catch (Exception e) {
                Logger.log(e);
            }
        }


        // Without data there is no callback to notify, so the activity just finishes. A missing
        // URL, by contrast, notifies the callback as a cancel.
        if (verifyData == null) {
            activity.finish();
            return false;
        }

        url = getUrl();
        if (TextUtils.isEmpty(url)) {
            finishWithoutResult();
            return false;
        }

        return true;
    }

    @Override
    public synchronized void onDestroy() {
        // Only the keyboard adjuster is released here.
        if (softInputAdjuster != null) {
            softInputAdjuster.onDestroy();
            softInputAdjuster = null;
        }
    }
}
