/*
 * Logs in again using a saved token. The constructor loads a stored LoginInfo for the current
 * game: the quick-login entry for loginData.account when the login type is a quick login,
 * otherwise the current login record. startLogin sends that record's uid and token in a LoginTask,
 * and the PageCallback turns each task outcome into a LoginResultHandler result: cancel, logout or
 * login success. On success the stored login record is read again and handed to a
 * TokenLoginCallback if the caller's callback is one.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.ui.callback.PageCallback;

import java.util.ArrayList;
import java.util.List;

public class TokenLoginPage extends LoginController {
    /**
     * Null when no saved record exists. onStateChanged replaces it with the record read after a
     * successful login.
     */
    private LoginInfo tokenInfo;

    public TokenLoginPage(Activity activity, TransmissionData.LoginData loginData, LoginResultHandler resultListener) {
        super(activity, LoginType.TOKEN, loginData, resultListener);
        this.tokenInfo=loadLoginInfo();
    }

    public static void start(Activity activity, TransmissionData.LoginData loginData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The login data is put in a Bundle under "data", and that Bundle is nested in the intent
        // under the same key.
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        ActivityLauncher.launchIntent(activity, 0, intent);
    }

    private LoginInfo loadLoginInfo(){
        if(LoginMode.isQuickLogin(loginData.loginType)){
            AccountDatabase accountDatabase=new AccountDatabase(activity, SdkManager.getInstance().getGameId());
            AccountResult result=accountDatabase.getQuickLogin().find(loginData.account);
            // Null when the account has no quick-login entry, which makes startLogin report a
            // cancel.
            return result!=null?result.getLoginInfo():null;
        }else{
            AccountDatabase accountDatabase=new AccountDatabase(activity, SdkManager.getInstance().getGameId());
            return accountDatabase.getLogin().getLoginInfo();
        }
    }

    @Override
    protected void startLogin(String channelToken, String uid) {
        // With no saved token there is nothing to send, so a cancel is reported and no task is
        // started.
        if (tokenInfo==null){
            resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, new ErrorInfo()), loginData.getCallback());
            return;
        }
        ArrayList<RequestParam> extraParams = new ArrayList<>();
        extraParams.add(new StringParam("user_id", tokenInfo.uid));
        extraParams.add(new StringParam("token", tokenInfo.token));
        extraParams.add(new StringParam("support_account_types",SdkManager.getSession().getVisibleChannelsJson(activity)));
        // account_type is sent only for a known login type, as the decimal string of its code; a
        // code of 3 is sent as "3".
        if(tokenInfo.loginType!= LoginType.UNKNOWN){
            extraParams.add(new StringParam("account_type",""+tokenInfo.loginType.getCode()));
        }
        // The request uses the TOKEN login type and the stored uid. The caller's own
        // loginData.loginType and the extra parameters are passed alongside.
        LoginTask task=new LoginTask(activity, SdkManager.getInstance().getGameId(),
                AuthParams.create(LoginType.TOKEN, null, null, tokenInfo.uid, true, loginData.loginType, extraParams),false, new PageCallback() {

                    @Override
                    public void onCodeResult(int code, ErrorInfo innerError) {
                        // Every code result is reported as a cancel, whatever the code.
                        resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, innerError), loginData.getCallback());
                    }

                    @Override
                    public void onFailure(ErrorInfo authError) {
                        if (tokenInfo==null){
                            // The message depends on the login type: AUTO_LOGIN gets the expired
                            // text, any other type gets the unknown-type text. For AUTO_LOGIN the
                            // session's canAutoLogin flag is also cleared before the logout result
                            // is sent.
                            authError.message = loginData.loginType == LoginMode.AUTO_LOGIN ? activity.getString(R.string.netease_mpay_oversea__login_expired) : activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                            if (loginData.loginType == LoginMode.AUTO_LOGIN) {
                                SdkManager.getSession().canAutoLogin.set(false);
                            }
                            resultListener.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType,authError), loginData.getCallback());
                        }else{
                            if (LoginMode.isQuickLogin(loginData.loginType)) {
                                // Quick-login failures are reported without an alert. The logout
                                // result carries the stored account's type code and uid.
                                authError.alerter = AlertMode.NO_ALERTER;
                                resultListener.handleResult(new LoginResultHandler.LogoutResult(tokenInfo.loginType.getCode()
                                        ,tokenInfo.uid
                                        , loginData.loginType
                                        , authError), loginData.getCallback());
                            } else {
                                //尝试处理
                                boolean ret = handleLoginTypeError(tokenInfo.loginType, authError);
                                // When handleLoginTypeError returns true, the handler is only
                                // finished and no result is sent. Otherwise this falls back to the
                                // same expired or unknown-type logout as the null case.
                                if (!ret) {
                                    authError.message = loginData.loginType == LoginMode.AUTO_LOGIN ? activity.getString(R.string.netease_mpay_oversea__login_expired) : activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                                    if (loginData.loginType == LoginMode.AUTO_LOGIN) {
                                        SdkManager.getSession().canAutoLogin.set(false);
                                    }
                                    resultListener.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType,authError), loginData.getCallback());
                                }else{
                                    resultListener.finish();
                                }
                            }
                        }

                    }

                    @Override
                    public void onStateChanged(String token, UserInfo userInfo,boolean needAlert) {
                        AccountDatabase accountDatabase =new AccountDatabase(activity, SdkManager.getInstance().getGameId());
                        // The current login record is read again so that the callback and userInfo
                        // reflect what is stored after the login. If it is null, userInfo keeps
                        // its existing currentLoginType.
                        tokenInfo=accountDatabase.getLogin().getLoginInfo();
                        if(tokenInfo!=null){
                            userInfo.currentLoginType=tokenInfo.loginType;
                        }
                        // Only callbacks that implement TokenLoginCallback get the LoginInfo,
                        // which may be null, and they get it before the success result.
                        if(loginData.getCallback() instanceof TokenLoginCallback){
                            TokenLoginCallback callback=(TokenLoginCallback)loginData.getCallback();
                            if(callback!=null){
                                callback.onTokenLogin(tokenInfo);
                            }
                        }
                        resultListener.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, token, userInfo), loginData.getCallback());
                    }

                    @Override
                    public void onSuccess(ErrorInfo innerError) {
                        // A success without a state change is still reported as a cancel that
                        // carries innerError.
                        resultListener.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, innerError), loginData.getCallback());
                    }
                });
        task.start();
    }

    @Override
    protected ErrorInfo buildApiError(LoginError error) {
        // Returns an empty ErrorInfo for every error, so no detail from the LoginError is kept.
        return new ErrorInfo();
    }

    /**
     * Extends the login callback with a hook that receives the stored LoginInfo when a token login
     * succeeds.
     */
    public interface TokenLoginCallback extends MpayLoginCallback {
        void onTokenLogin(LoginInfo loginInfo);
    }
}
