/*
 * Shows a loading layout and at once a two-button dialog over it. The confirm button runs a
 * LoginFlow in default mode. When that flow reports "lvu_waiting_result", the same dialog is shown
 * again. Any other result switches to the page PageFactory builds from it. The other button
 * reports a cancel result through uiHelper to the callback held by loginData.
 */
package com.netease.mpay.oversea.country;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login.BaseLoginHandler;
import com.netease.mpay.oversea.login.LoginFlow;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;

public class UpdateConsentFragment extends BasePage {
    /**
     * Builds the dialog from three string resources and calls execute() to show it. The confirm
     * path can call this method again from the login handler, so the dialog can repeat any number
     * of times until another result arrives.
     */
    private void showUpdateDialog() {

        String rootText = activity.getString(R.string.netease_mpay_oversea__lvu_upadte_consent_tips);
        String confirmText = activity.getString(R.string.netease_mpay_oversea__lvu_refresh);
        String secondaryText = activity.getString(R.string.netease_mpay_oversea__lvu_exit);
        DialogHelper.AlertDialogs.dialog(activity, rootText, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each click makes a new flow and handler bound to this page's activity, uiHelper
                // and loginData, so a repeated dialog starts its own flow.
                LoginFlow loginFlow = new LoginFlow(activity, new BaseLoginHandler(activity, uiHelper, loginData) {
                    @Override
                    public void onLoginSuccess(String s) {
                        // This exact string means the result is not ready yet, so the user is
                        // asked again instead of moving on.
                        if ("lvu_waiting_result".equals(s)) {
                            showUpdateDialog();
                        } else {
                            // The returned string and the current page type choose the next page
                            // through PageFactory.
                            pageManager.selectEntry(PageFactory.createPage(s, pageConfig.pageType, loginData));
                        }
                    }
                });
                loginFlow.useDefaultMode().start();
            }
        }, secondaryText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends a cancel result with an empty ErrorInfo, tagged with the current login
                // type, to the caller's callback.
                uiHelper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, new ErrorInfo()), loginData.getCallback());
            }
        }).execute();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__loading_layout, container, false);
        // The dialog opens while the view is still being created, so the page body stays the plain
        // loading layout behind it.
        showUpdateDialog();
        return view;
    }
}
