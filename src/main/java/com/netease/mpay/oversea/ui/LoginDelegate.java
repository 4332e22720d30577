/*
 * Hosts one login attempt inside an activity handler. A LoginController is chosen for the login
 * type, the inherited helper is wired in as the result listener, and lifecycle, result, focus and
 * back events are forwarded to that controller. If the controller is missing or does not start, a
 * cancel is reported.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.thirdapi.ThirdApiRouter;

public class LoginDelegate extends ActivityHandler {

    protected LoginController handler;
    protected final LoginType loginType;
    protected String loginTypeName;
    protected TransmissionData.LoginData loginData;


    public LoginDelegate(Activity activity, LoginType loginType, TransmissionData.LoginData loginData) {
        super(activity);

        // createHandler runs before the fields below are assigned, so an override must rely on its
        // parameters rather than on this.loginType or this.loginData.
        handler = createHandler(activity, loginType, loginData);
        this.loginType = loginType;
        this.loginTypeName = ThirdApiRouter.getPlatformName(activity, loginType);
        this.loginData = loginData;
    }

    /**
     * Builds the failure through the controller's own buildApiError; the guest handler, for
     * example, ignores loginError. Without a controller it returns a default ErrorInfo.
     */
    protected ErrorInfo buildFailure(LoginError loginError){
        if(handler != null)
            return handler.buildApiError(loginError);
        else
            return new ErrorInfo();
    }

    /**
     * GOOGLE, TOKEN and GUEST get dedicated controllers, and any other type falls back to the base
     * LoginController with the type passed through.
     */
    public LoginController createHandler(Activity activity, LoginType loginType, TransmissionData.LoginData loginData){
        switch(loginType){
            case GOOGLE:
                return new GoogleLoginHandler(activity, loginData, helper);
            case TOKEN:
                return new TokenLoginPage(activity, loginData, helper);
            case GUEST:
                return new GuestLoginHandler(activity, loginData, helper);
            default:
                return new LoginController(activity, loginType, loginData, helper);
        }
    }


    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if(handler != null)
            handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstance) {

        // A missing controller, or start() returning false, ends the attempt with a CancelResult
        // carrying a LOGIN_FAILED error. The mode defaults to LOGIN when loginData has none.
        if(handler == null || !handler.start()) {
            helper.handleResult(new LoginResultHandler.CancelResult(
                    loginData.loginType == null ? LoginMode.LOGIN : loginData.loginType,
                    buildFailure(new LoginError(LoginError.Status.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        Logger.log("onWindowFocusChanged:" + hasFocus);
        // Window focus is passed to setLoading unchanged.
        if(handler != null)
            handler.setLoading(hasFocus);
    }

    @Override
    public boolean onBackPressed(){
        // Without a controller, back presses are reported as unhandled.
        if(handler != null)
            return handler.onBackPressed();
        return false;
    }

    @Override
    public void onPause(){
        if(handler != null)
            handler.notifyPause();
    }

    @Override
    public void onStart(){
        Logger.log("onStart");
        if(handler != null)
            handler.notifyStart();
    }

    @Override
    public void onResume(){
        if(handler != null)
            handler.notifyResume();
    }

}
