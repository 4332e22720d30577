/*
 * Runs guest login from permission check to error recovery. The static entry first asks for
 * storage permission when the SDK settings require it. It then launches the guest login activity
 * with the login data bundled in the intent. Inside that activity, startLogin picks a LoginTask
 * whose uid and "account" parameter depend on the login mode and on stored account records.
 * handleLoginError hands errors that carry user ids to handleGuestBinding, which either opens a
 * dialog and reports the outcome through the inherited resultListener later, or reports at once.
 * The flow relies on the inherited loginData, lastAccount and uiHandler.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.AccountInfo2;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.GuideDialog;

import java.util.ArrayList;

public class GuestLoginHandler extends LoginController {

    GuestLoginHandler(Activity activity, TransmissionData.LoginData loginData, LoginResultHandler listener) {
        super(activity, LoginType.GUEST, loginData, listener);
    }

    /**
     * Maps each integer code through LoginType.fromCode and keeps the input order; an empty list
     * yields an empty list.
     */
    private ArrayList<LoginType> toLoginTypes(ArrayList<Integer> loginTypeCodes){
        ArrayList<LoginType> types = new ArrayList<>();
        for(int i=0;i<loginTypeCodes.size();++i)
            types.add(LoginType.fromCode(loginTypeCodes.get(i)));
        return types;
    }

    /**
     * The permission page is shown only when storage permission is not ignored, permission
     * requests are enabled and WRITE_EXTERNAL_STORAGE is missing. The callback launches guest
     * login whatever the value of granted, so login continues after both a grant and a denial.
     */
    public static void loginWithPermissionCheck(final Activity activity, final TransmissionData.LoginData data){
        if(!SdkManager.getSettings().ignoreStoragePermission && SdkManager.getInstance().isEnableRequestPermission()
                && !PermissionChecker.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                ){
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    launchGuestLogin(activity, data);
                }
            });
        }else{
            launchGuestLogin(activity, data);
        }
    }

    /**
     * The login data goes into a Bundle under "data", and that Bundle goes into the intent under
     * the same key. The launcher receives request code 27.
     */
    private static void launchGuestLogin(Activity activity, TransmissionData.LoginData data){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        ActivityLauncher.launchIntent(activity, 27, intent);
    }

    /**
     * Chooses the guest LoginTask from the login mode and stored records. Modes with no matching
     * branch, or a quick login with no saved account, report a CancelResult and start no task.
     */
    @Override
    protected void startLogin(String accessToken, String idType){
        LoginTask task;
        LoginMode loginType = loginData.loginType;

        // hasGuestAccount is true only when guest binding is enabled and the stored login config
        // exists and reports itself valid.
        boolean hasGuestAccount = false;
        if(SdkManager.getSettings().guestBindEnabled){
            AccountInfo2 accountInfo2 = new AccountDatabase( activity, SdkManager.getInstance().getGameId() ).getLogin().getConfig();
            if(accountInfo2 !=null && accountInfo2.isValid())
                hasGuestAccount = true;
        }

        // A new-game mode, or a valid stored guest config, wins over every other mode. The task
        // then gets no uid and no extra request parameters.
        if( loginType == LoginMode.START_NEW_GAME || loginType == LoginMode.START_NEW_GAME_WITHOUT_GUIDE
                || hasGuestAccount  ){
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(), AuthParams.create( LoginType.GUEST, null, null, null, true, loginData.loginType, null ), false, uiHandler);
        }else if(LoginMode.isQuickLogin(loginData.loginType)){
            String account = null;
            // The saved quick-login record is looked up by loginData.account. Its accountName and
            // uid feed the task, and a missing record means the login is cancelled.
            AccountResult result = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
            if(result != null)
                account = result.accountName;
            if( account != null){
                ArrayList<RequestParam> ps = new ArrayList<RequestParam>();
                ps.add(new StringParam("account", account));
                task = new LoginTask(activity, SdkManager.getInstance().getGameId(), AuthParams.create( LoginType.GUEST, null, null, result.uid, true, loginData.loginType, ps ), false, uiHandler);
            }else{
                resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType), loginData.getCallback());
                return;
            }
        }else if(loginType == LoginMode.LOGIN
                || loginType == LoginMode.AUTO_LOGIN
                || loginType == LoginMode.LOGIN_BIND
                || loginType == LoginMode.SWITCH_ACCOUNT ){

            // The account comes from lastAccount when that is non-empty, and otherwise from the
            // stored app id. The "account" parameter is added only when one of these is non-empty.
            // The uid is null when there is no lastAccount.
            String account = lastAccount==null?null:lastAccount.account;
            if(TextUtils.isEmpty(account))
                account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getAppId();

            ArrayList<RequestParam> ps = new ArrayList<RequestParam>();
            if(!TextUtils.isEmpty(account))
                ps.add(new StringParam("account", account));
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(), AuthParams.create( LoginType.GUEST, null, null, lastAccount==null?null:lastAccount.uid, true, loginData.loginType, ps ), false, uiHandler);
        }else{
            resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType), loginData.getCallback());
            return;
        }

        // Reached only after a branch has assigned task, because both cancel branches return
        // first.
        task.start();

    }

    /**
     * Returns true when handleGuestBinding has taken over, possibly with a dialog still pending.
     * Otherwise it replaces the error message with the unknown-type string, reports a LogoutResult
     * and returns false.
     */
    @Override
    public boolean handleLoginError(LoginMode loginType, ErrorInfo error){
        if ( !handleGuestBinding(loginType, error) ){
            error.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
            resultListener.handleResult(new LoginResultHandler.LogoutResult(loginType, error), loginData.getCallback());
            return false;
        }
        return true;
    }

    @Override
    protected ErrorInfo buildApiError(LoginError loginError){
        return new ErrorInfo(10001, "");
    }

    /**
     * Acts only when error is non-null and lists at least one user id. Returning true means a
     * dialog or the type-error path now owns the result; returning false means nothing was
     * handled.
     */
    protected boolean handleGuestBinding(final LoginMode currLoginType, final ErrorInfo error) {

        if ( null != error && error.userIds.size() > 0 ) {

            String guestAccount = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getAppId();

            // boundForOther is true when guest binding is enabled, a stored guest app id exists
            // and the last account used a non-guest login type.
            boolean boundForOther = false;
            if( SdkManager.getSettings().guestBindEnabled && !TextUtils.isEmpty(guestAccount)
                    && lastAccount !=null
                    && LoginType.GUEST != lastAccount.loginType )
                boundForOther = true;

            // A LOGIN_BIND attempt, or a bound guest in any mode except SWITCH_ACCOUNT, gets the
            // confirm dialog. Confirming replaces loginData with a START_NEW_GAME request that
            // keeps the same callback, then restarts through startThirdApiLogin. Cancelling
            // reports a CancelResult.
            if( LoginMode.LOGIN_BIND == currLoginType
                    || ( boundForOther && LoginMode.SWITCH_ACCOUNT != currLoginType ) ){
                String message = activity.getString(R.string.netease_mpay_oversea__login_guest_bounded_tips);
                String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);

                DialogHelper.AlertDialogs.dialog(activity, message,
                        ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // login for an new game with this guest account.
                                loginData = new TransmissionData.LoginData(LoginMode.START_NEW_GAME, loginData.getCallback());
                                startThirdApiLogin();
                            }
                        }, cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                error.alerter = AlertMode.NO_ALERTER;
                                resultListener.handleResult(new LoginResultHandler.CancelResult(currLoginType), loginData.getCallback());
                            }
                        }).execute();

                // Returns at once even though the user has not chosen yet; the result is reported
                // later from a button listener.
                return true;
            }else if(LoginMode.SWITCH_ACCOUNT == currLoginType && !TextUtils.isEmpty(error.message)){
                String ok = activity.getString( R.string.netease_mpay_oversea__confirm_sure );
                DialogHelper.AlertDialogs.simpleDialog(activity, error.message,
                         ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        error.alerter = AlertMode.NO_ALERTER;
                        resultListener.handleResult(new LoginResultHandler.CancelResult(currLoginType, error), loginData.getCallback());
                    }
                }).execute();

                return true;
            }
            // Only the first type that is neither UNKNOWN nor GUEST is handled. For example, codes
            // that map to [GUEST, GOOGLE] skip GUEST and act on GOOGLE.
            for (final LoginType t : toLoginTypes(error.userIds)) {
                if( LoginType.UNKNOWN != t && LoginType.GUEST != t){
                    // In QUICK_LOGIN_GUIDE mode a guide dialog offers a button for the found type.
                    // Its positive action reports a LogoutResult with that type's code and the
                    // original account, and its negative action reports a cancel.
                    if(LoginMode.QUICK_LOGIN_GUIDE == currLoginType){
                        new GuideDialog().showGuideDialog(activity, error.message, t, LoginButtonFactory.buttonFor(activity, t, false),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        error.alerter = AlertMode.NO_ALERTER;
                                        resultListener.handleResult(new LoginResultHandler.LogoutResult(t.getCode(), loginData.account, loginData.loginType, error), loginData.getCallback() );
                                    }
                                }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                error.alerter = AlertMode.NO_ALERTER;
                                resultListener.handleResult(new LoginResultHandler.CancelResult(currLoginType), loginData.getCallback() );
                            }
                        });

                        return true;
                    }
                    // Outside guide mode, the type is passed to handleLoginTypeError and the
                    // result listener is finished.
                    handleLoginTypeError(t, error);
                    resultListener.finish();
                    return true;
                }
            }
        }
        // Reached when the error is null, has no user ids, or lists only UNKNOWN or GUEST types.
        return false;
    }
}
