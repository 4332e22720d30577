/*
 * Base class for the pages a PageManager hosts, instantiated reflectively from a class name and
 * then bound to one PageEntry. create sets the activity, a LoginResultHandler, the manager and the
 * value of SdkManager's getGameId. attachEntry then supplies the entry's config and login data, so
 * it must run before a page reads loginData or pageConfig. Subclasses build their UI in createView
 * and override whichever empty lifecycle and input hooks they need. Two final helpers run a piece
 * of business logic, either at once or after the user confirms a dialog.
 */
package com.netease.mpay.oversea.ui.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.NewGuestDialog;

public abstract class BasePage {
    protected Activity activity;
    protected PageManager pageManager;
    protected PageConfig pageConfig;
    protected PageEntry pageEntry;
    protected TransmissionData.LoginData loginData;
    protected String accountId;

    protected LoginResultHandler uiHelper;

    /**
     * The class needs a public no-argument constructor. Any failure returns null after printing
     * the stack trace: an unknown name, a class that is not a BasePage (a ClassCastException), or
     * an instantiation error. Callers must therefore check for null.
     */
    public static BasePage create(Activity activity, PageManager pageManager, String className) {
        try {
            BasePage basePage = (BasePage) Class.forName(className).newInstance();
            basePage.activity = activity;
            basePage.uiHelper = new LoginResultHandler(activity);
            basePage.pageManager = pageManager;
            basePage.accountId = SdkManager.getInstance().getGameId();
            return basePage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the login data and config out of the entry so subclasses can read them as fields, and
     * returns this so it can be chained straight after create.
     */
    public BasePage attachEntry(PageEntry pageEntry) {
        loginData = pageEntry.getLoginData();
        pageConfig = pageEntry.getConfig();
        this.pageEntry = pageEntry;
        return this;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The hooks from here through onTouchEvent do nothing by default, so a subclass overrides only
     * the events it handles.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onDestroy() {
    }

    public void onKeyEvent(KeyEvent event) {
    }

    public void onTouchEvent(MotionEvent event) {
        
    }

    /**
     * Shows the text as a toast on the bound activity, so it relies on activity having been set by
     * create.
     */
    public void showTip(String tip){
        DialogHelper.AlertDialogs.toast(activity, tip).execute();
    }

    /**
     * 不再二次确认方法，直接执行
     * @param runnable  业务逻辑
     * @param type      登录类型
     */
    public final void runDirectly(final Runnable runnable, LoginMode type) {
        runnable.run();
    }

    /**
     * 弹出确认对话框，确认后执行
     * @param runnable 业务逻辑
     * @param loginInfo 当前登录账号
     */
    public final void showConfirmDialog(final Runnable runnable, LoginInfo loginInfo) {
        // Looks up the stored session entry for the account's uid. If none exists, password stays
        // null and the dialog is built without a token.
        final LoginResult2 accountInfo =  SdkManager.getSession().getEntry(loginInfo.uid);
        String password = null;
        if (accountInfo != null) {
            password = accountInfo.getToken(loginInfo.loginType);
        }
        NewGuestDialog dialog = new NewGuestDialog(activity, loginInfo.loginType, password);
        dialog.showDialog(
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The business logic runs only from the confirm button. The cancel
                        // listener below runs nothing.
                        runnable.run();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                null, true);
    }
}
