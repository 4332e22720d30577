/*
 * Hosts a login page that loads pageConfig.url in a WebViewController and completes login from
 * what the page reports. createView puts the URL into loginData.token, installs a LoginTypeHandler
 * as uiHelper, then builds and starts a LoginPage. The web callbacks log in with the returned
 * UserInfo, hand a logout result to uiHelper, or go back to the entry named by the current entry's
 * pageType. A SoftInputAdjuster is created on the first onShow and released in onDestroy; it moves
 * focus back into the web view whenever the keyboard opens.
 */
package com.netease.mpay.oversea.account.bind;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.LoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.SoftInputAdjuster;
import com.netease.mpay.oversea.ui.WebViewController;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;

public class WebLoginFragment extends BasePage {

    /**
     * Created in createView. onFocusChanged calls it without a null check, so it expects
     * createView to have run first.
     */
    private LoginPage loginController;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The URL travels inside loginData.token, which LoginPage receives as part of loginData
        // below.
        loginData.token = pageConfig.url;
        // uiHelper is replaced before LoginPage is built, so LoginPage and the error path below
        // both go through LoginTypeHandler.
        uiHelper = new LoginTypeHandler(activity, loginData.loginType);

        loginController = new LoginPage(activity, LoginType.UNKNOWN, loginData, uiHelper);
        // The controller's flag is true only when the current entry names a pageType, which is the
        // same entry the close and error paths return to.
        loginController.setPage(new WebViewController(activity, !TextUtils.isEmpty(pageManager.getCurrentEntry().pageType)));

        loginController.createPageView(R.layout.netease_mpay_oversea__web_content_view, null, new WebViewController.WebViewCallback() {

            @Override
            public void onVerify2(String challenge) {
            }

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                loginController.login(userInfo);
            }

            @Override
            public void onClose() {
                pageManager.showEntry(pageManager.getEntries().get(pageManager.getCurrentEntry().pageType));
            }

            @Override
            public void onError2(int returnCode, ErrorInfo error) {
                // Return code 100 becomes a LogoutResult in DYNAMIC_WEB mode. Any other code shows
                // the error dialog, then returns to the pageType entry once the dialog completes.
                if (returnCode == 100) {
                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.DYNAMIC_WEB, error), loginData.getCallback());

                } else {
                    DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                        @Override
                        public void onComplete() {
                            pageManager.showEntry(pageManager.getEntries().get(pageManager.getCurrentEntry().pageType));
                        }
                    }).execute();
                }
            }
        });

        loginController.start();

        return loginController.getPageView();
    }



    @Override
    public void onShow() {
        super.onShow();

        // Created only once across repeated onShow calls. onDestroy nulls it, so a later show
        // builds a fresh one.
        if (softInputAdjuster == null) {
            softInputAdjuster = SoftInputAdjuster.create(activity, new SoftInputAdjuster.SoftInputListener() {
                @Override
                public void onKeyboardChanged(boolean keyboardOn) {
                    if (keyboardOn && loginController != null) {
                        loginController.requestWebFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {

        // Every focus change, gained or lost, sends the web view back to its first page.
        loginController.showFirstPage();
    }

    /**
     * In BIND_USER mode this handler ignores both the result and the callback, and just returns to
     * the pageType entry. Every other mode uses the base handling.
     */
    class LoginTypeHandler extends LoginResultHandler {

        LoginMode loginType;

        public LoginTypeHandler(Activity activity, LoginMode loginType) {
            super(activity);
            this.loginType = loginType;
        }

        @Override
        public void handleResult(LoginResult2 result, MpayLoginCallback callback) {
            if (LoginMode.BIND_USER == loginType) {

                pageManager.showEntry(pageManager.getEntries().get(pageManager.getCurrentEntry().pageType));

            } else {

                super.handleResult(result, callback);
            }
        }
    }

    /**
     * Set in onShow, released and cleared in onDestroy.
     */
    private SoftInputAdjuster softInputAdjuster;

    @Override
    public synchronized void onDestroy() {
        Logger.log("onDestroy");
        if (softInputAdjuster != null) {
            softInputAdjuster.onDestroy();
            softInputAdjuster = null;
        }
    }
}
