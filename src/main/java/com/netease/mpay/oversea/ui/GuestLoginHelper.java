/*
 * Steps a guest user through dialogs before guest login goes ahead. start stores the activity, app
 * id, mode, login info and listener in fields that every later callback reads, so it must run
 * first. With a known account, TokenTask fetches a flag; when the flag is enabled, an
 * inherit-password dialog appears, and confirming a game code runs GameCodeTask, whose returned
 * text is shown in an inherit-code dialog. A switch-account warning may follow, depending on mode
 * and session settings. Outcomes reach the listener as onProceed, onCancel or onError.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.Flag;
import com.netease.mpay.oversea.auth.task.GameCodeTask;
import com.netease.mpay.oversea.auth.task.TokenTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.widget.ConfirmInputDialogHelper;
import com.netease.mpay.oversea.widget.InheritCodeDialog;
import com.netease.mpay.oversea.widget.InheritPwdDialog;

public class GuestLoginHelper
{
    /**
     * Receives the end of the guest flow: proceed with login, cancel it, or fail with the
     * ErrorInfo reported by TokenTask.
     */
    public interface LoginFlowListener{
        void onCancel();

        void onError(ErrorInfo info);

        void onProceed();
    }

    private Activity activity;
    private LoginMode loginType;
    private LoginInfo loginInfo;
    private String appId;
    private LoginFlowListener listener;

    private void queryGuestAccount(){

        new TokenTask(activity, appId, loginInfo.uid, loginInfo.account, new Callback2<Flag>() {
            @Override
            public void onError(int code, ErrorInfo error) {
                reportError(error);
            }

            @Override
            public void onSuccess(Flag flag) {
                // The warning is shown for START_NEW_GAME, or when security email is off and the
                // mode is not LOGIN_BIND. For example, LOGIN with security email on skips the
                // warning and proceeds.
                if (flag.enabled)
                    showAgreementDialog();
                else if ( LoginMode.START_NEW_GAME == loginType || (!SdkManager.getSession().isSecurityEmailEnabled() && loginType != LoginMode.LOGIN_BIND) )
                    showSwitchAccountWarning();
                else
                    notifyProceed();
            }
        }).start();
    }

    private void reportError(ErrorInfo error){
        listener.onError(error);
    }

    /**
     * Shows the returned text together with the stored uid; OK continues the login.
     */
    private void showMessage(String message) {

        InheritCodeDialog dialog = new InheritCodeDialog();
        dialog.showInheritCodeDialog(activity, message, loginInfo.uid, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyProceed();
            }
        });

    }

    /**
     * Sends the entered game code through GameCodeTask. On failure the hint is shown in the
     * still-open password dialog, so the user can retry. A null result or empty data counts as
     * failure and shows the generic network hint.
     */
    private void bindAccount(String gameCode, final InheritPwdDialog.PwdStatusListener statusListener){

        new GameCodeTask(activity, appId, loginInfo.uid, loginInfo.account, gameCode, new Callback2<ActionResult>() {
            @Override
            public void onError(int code, ErrorInfo error) {
                if(statusListener != null){
                    String hint;
                    if(error != null && !TextUtils.isEmpty(error.message))
                        hint = error.message;
                    else
                        hint = activity.getString(R.string.netease_mpay_oversea__login_network_err_others);
                    statusListener.showHint(hint);
                }
            }

            @Override
            public void onSuccess(ActionResult result) {
                if(result==null || TextUtils.isEmpty(result.data)){
                    String hint = activity.getString(R.string.netease_mpay_oversea__login_network_err_others);
                    if(statusListener != null)
                        statusListener.showHint(hint);
                }else{
                    // The code dialog opens before the password dialog is dismissed.
                    showMessage(result.data);
                    if(statusListener != null)
                        statusListener.dismissDialog();
                }
            }
        }).start();
    }

    private void showAgreementDialog(){

        // The same status view is handed to bindAccount so that task results can show hints in, or
        // dismiss, this dialog.
        final InheritPwdDialog.PwdStatusView statusView = InheritPwdDialog.PwdStatusView.create();
        new InheritPwdDialog().setStatusView(statusView).showInheritPwdDialog(activity, new InheritPwdDialog.PwdActionListener() {
            @Override
            public void onCancel() {
                notifyCancel();
            }

            @Override
            public void onConfirm(String gameCode) {
                bindAccount(gameCode, statusView);
            }

            @Override
            public void onSkip() {
                // Skipping applies the same warning rule as the flag-disabled path in
                // queryGuestAccount.
                if ( LoginMode.START_NEW_GAME == loginType || (!SdkManager.getSession().isSecurityEmailEnabled() && loginType != LoginMode.LOGIN_BIND) )
                    showSwitchAccountWarning();
                else
                    notifyProceed();
            }
        });

    }

    private void showSwitchAccountWarning(){

        // Confirming the warning proceeds, and cancelling it ends the flow through onCancel.
        new ConfirmInputDialogHelper().showConfirmInputDialog(activity, activity.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyProceed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });

    }

    private void notifyProceed(){
        listener.onProceed();
    }

    private void notifyCancel(){
        listener.onCancel();
    }

    /**
     * Returns silently, without calling the listener, when the activity is null or finishing. When
     * info is null or has an empty account, the token query is skipped and the warning is shown
     * directly.
     */
    public void start(Activity activity, String appId, LoginMode loginType, LoginInfo info, @NonNull LoginFlowListener listener){

        if(activity==null || activity.isFinishing())
            return;

        this.activity = activity;
        this.loginType = loginType;
        this.appId = appId;
        this.listener = listener;
        loginInfo = info;

        if(loginInfo!=null && !TextUtils.isEmpty(loginInfo.account) ){
            queryGuestAccount();
        }else{
            showSwitchAccountWarning();
        }

    }

}
