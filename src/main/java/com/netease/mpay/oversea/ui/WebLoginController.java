/*
 * Runs a web-based login screen inside a host activity. It builds a LoginPage handler, gives it a
 * WebViewController, and turns the web callbacks into login, error and cancel results. onCreate
 * must come first. With no handler, no page view, or a handler whose start() returns false, it
 * delivers a CancelResult carrying a LOGIN_FAILED error through helper. Later lifecycle calls
 * forward to the handler. Gaining window focus also sets up the web layout and creates a single
 * SoftInputAdjuster that refocuses the web view when the keyboard opens; onDestroy tears that
 * adjuster down.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

/**
 * Most methods cast handler to LoginPage, so the handler built by createHandler must stay a
 * LoginPage.
 */
public class WebLoginController extends LoginDelegate {

    public WebLoginController(Activity activity, LoginType loginType, TransmissionData.LoginData loginData) {
        super(activity, loginType, loginData);
    }

    public WebLoginController(Activity activity, TransmissionData.LoginData loginData) {
        // Convenience form that passes LoginType.UNKNOWN to the base.
        super(activity, LoginType.UNKNOWN, loginData);
    }

    @Override
    public LoginController createHandler(Activity activity, LoginType loginType, TransmissionData.LoginData loginData) {
        // The page shares this delegate's helper, so results from the page and from the failure
        // paths here go through the same object.
        return new LoginPage(activity, loginType, loginData, helper);
    }


    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Activity results are dropped when no handler exists.
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle b) {
        // Without a handler nothing can be shown; the failure is reported under the data's login
        // type, or LoginMode.LOGIN when that is null.
        if (handler == null) {
            helper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType == null ? LoginMode.LOGIN : loginData.loginType, buildFailure(new LoginError(LoginError.Status.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback()
            );
            return;
        }
        ((LoginPage) handler).setPage(new WebViewController(activity));
        View contentView = ((LoginPage) handler).createPageView(R.layout.netease_mpay_oversea__web, null, new WebViewController.WebViewCallback() {
            @Override
            public void onVerify2(String verifyUrl) {
            }

            @Override
            public void onLoginSuccess(UserInfo user) {
                ((LoginPage) handler).login(user);
            }

            // The page switches to its loading state before the error is passed on with the native
            // code unchanged.
            @Override
            public void onError2(int nativeErrorCode, ErrorInfo errorInfo) {
                ((LoginPage) handler).showLoading();
                handler.notifyResult(nativeErrorCode, errorInfo);
            }

            // Closing the web page is reported as a cancel result with code 10003.
            @Override
            public void onClose() {
                ((LoginPage) handler).showLoading();
                handler.notifyResult(10003, buildFailure(new LoginError(LoginError.Status.LOGIN_CANCEL)));
            }
        });
        if (contentView != null) {
            activity.setContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Layout setup failures are ignored so the page still shows.
            try {
               WindowUtils.setupWebLayout(activity, contentView);
            } catch (Throwable ignored) {
            }
        }
        // Because of short-circuiting, start() is called only when a view was created; either
        // failure gives the same LOGIN_FAILED result.
        if (contentView == null || !handler.start()) {
            helper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType == null ? LoginMode.LOGIN : loginData.loginType, buildFailure(new LoginError(LoginError.Status.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback()
            );
        }
    }

    /**
     * Created lazily on the first focus gain and cleared in onDestroy.
     */
    protected SoftInputAdjuster softInputAdjuster;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            try {
                WindowUtils.setupWebLayoutFromContent(activity);
                // The null check keeps repeated focus gains from stacking layout listeners.
                if (softInputAdjuster == null) {
                    softInputAdjuster = SoftInputAdjuster.create(activity, new SoftInputAdjuster.SoftInputListener() {
                        @Override
                        public void onKeyboardChanged(boolean open) {
                            // Only the opening of the keyboard refocuses the web view; closing it
                            // does nothing.
                            if (open) {
                                ((LoginPage) handler).requestWebFocus();
                            }
                        }
                    });
                }
            } catch (Throwable ignored) {
            }
        }
        if (handler != null) {
            // The handler's loading state follows window focus, on focus loss as well as gain.
            handler.setLoading(hasFocus);
        }
    }

    @Override
    public boolean onBackPressed() {
        // When a handler exists, back always cancels and the event is consumed; otherwise the
        // activity handles it.
        if (handler != null) {
            handler.onCancel();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void onDestroy() {
        dismissDialogs();
        if (softInputAdjuster != null) {
            softInputAdjuster.onDestroy();
            softInputAdjuster = null;
        }
    }

    protected void dismissDialogs() {
        // The loading dialog is a shared singleton, so this dismisses it whoever showed it.
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded only when a handler exists.
        if (handler != null) {
            handler.notifyPause();
        }
    }

    @Override
    public void onResume() {
        if (handler != null) {
            handler.notifyResume();
        }
    }
}
