/*
 * Hosts the minor-verification screens inside a host activity. onCreate reads the step name from
 * the intent extra "NAV_CONTENT" and routes it through dispatchPage. "lvu_person_info" first
 * fetches country codes and then opens that page. "lvu_query" runs a login flow whose success
 * string is routed again. Other names open their page directly, and unknown names cancel the login
 * through the callback. Activity results, key events and touch events are passed on to whichever
 * fragment the page manager currently shows.
 */
package com.netease.mpay.oversea.minor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.minor.api.MinorConfigResult;
import com.netease.mpay.oversea.login.BaseLoginHandler;
import com.netease.mpay.oversea.login.LoginFlow;
import com.netease.mpay.oversea.login.LoginTask;
import com.netease.mpay.oversea.ui.ActivityHandler;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.channel.NavigationFragment;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class VerifyActivity extends ActivityHandler {
    protected TransmissionData.LoginData loginData;
    private PageManager pageManager;

    public VerifyActivity(final Activity activity, TransmissionData.LoginData loginData) {
        super(activity);
        this.loginData = loginData;
    }

    /**
     * The name must not be null, since equals is called on it.
     */
    private void dispatchPage(String data) {
        if (data.equals("lvu_person_info")) {
            loadPersonInfo(data);
        } else if (data.equals("lvu_query")) {
            queryMinorStatus();
        } else {
            openPage(data);
        }
    }

    private void loadPersonInfo(final String data) {
        // Country codes are stored in the session before the page opens. On error the login is
        // cancelled with loginData.loginType as is, without openPage's LOGIN fallback for null.
        final LoginTask loginTask = new LoginTask(activity, new Callback2<MinorConfigResult>(){
            @Override
            public void onSuccess(MinorConfigResult result) {
                SdkManager.getSession().setCountryCodes(result.countryCodes);
                openPage(data);
            }

            @Override
            public void onError(int code, ErrorInfo error) {
                helper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, error), loginData.getCallback());
            }
        });
        loginTask.start();
    }

    /**
     * The loading dialog is dismissed only in onLoginSuccess. The returned string is routed again,
     * so "lvu_query" starts another query and "lvu_input_mail" opens page index 1.
     */
    private void queryMinorStatus() {
        LoadingDialog.getInstance().show(activity);
        LoginFlow verifyFlow = new LoginFlow(activity, new BaseLoginHandler(activity, helper, loginData) {
            @Override
            public void onLoginSuccess(String data) {
                LoadingDialog.getInstance().dismiss();
                dispatchPage(data);
            }
        });
        verifyFlow.useDefaultMode().start();
    }

    private void openPage(String status) {
        // Every page is opened with an empty tracking id.
        String trackingId = "";
        PageEntry pageEntry = PageFactory.createPage(status, trackingId, loginData);
        if (pageEntry != null) {
            pageManager.selectEntry(pageEntry);
        }else {
            // This branch is taken when PageFactory has no page for the name, "lvu_query"
            // included. A null login type becomes LOGIN.
            helper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType == null ? LoginMode.LOGIN : loginData.loginType, new ErrorInfo()), loginData.getCallback());
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
        // The fragment is notified only after the handler's own processing, and only once a page
        // manager and fragment exist.
        if (pageManager != null && pageManager.getFragment() != null) {
            pageManager.getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingDialog.getInstance().dismiss();
        String data = activity.getIntent().getStringExtra("NAV_CONTENT");
        activity.setContentView(R.layout.netease_mpay_oversea__lvu_content);
        pageManager = new PageManager(activity);
        dispatchPage(data);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // The cast assumes that every page fragment is a NavigationFragment.
        if (pageManager != null && pageManager.getFragment() != null) {
            ((NavigationFragment) pageManager.getFragment()).dispatchKeyEvent(event);
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        if (pageManager != null && pageManager.getFragment() != null) {
            ((NavigationFragment) pageManager.getFragment()).dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true unconditionally, without acting on the back press.
        return true;
    }

    @Override
    public void onDestroy() {
        // The page manager may still be null if onCreate never ran.
        super.onDestroy();
        if (pageManager != null) pageManager.release();
    }
}
