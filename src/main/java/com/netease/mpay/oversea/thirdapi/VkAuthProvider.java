/*
 * Connects the VK SDK to the shared login provider contract. onAttach initializes VKSdk once per
 * instance from the resources com_vk_sdk_AppId and com_vk_sdk_ApiVersion, and login and both
 * checks call it first. Logins report the current VKAccessToken's user id and access token.
 * Interactive login requests the channel's configured permissions plus "offline" and gets its
 * result from uiCallback's onActivityResult. checkAuth and checkAuthSync require a logged-in SDK,
 * a token user id contained in the given id and every requested scope granted, and they may log
 * VKSdk out on failure.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.LoginEventAdapter;
import com.netease.mpay.oversea.ui.ThirdPartyLoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;

public class VkAuthProvider extends BaseLoginProvider {
    /**
     * Set only after customInitialize succeeds and never reset; it gates release and login.
     */
    private boolean initialized = false;

    private VKCallback vkCallback;

    @Override
    public void release() {
        // Logs out only when this instance initialized the SDK.
        if(!initialized) {
            return;
        }
        VKSdk.logout();
    }

    @Override
    public synchronized void onAttach(Activity activity) {
        if(activity  == null || initialized) {
            return;
        }
        final Context context = activity.getApplicationContext();
        if(context == null) {
            return;
        }
        if (!SdkAvailability.isVkAvailable()) {
            return;
        }
        Integer appId = getIntegerResource(context, "com_vk_sdk_AppId");
        // 0 is what getIntegerResource returns when the resource is missing.
        if(appId == 0) {
            return;
        }
        // The API version falls back to "5.21" when the string resource is missing or empty.
        VKSdk.customInitialize(context, appId, getStringResource(context, "com_vk_sdk_ApiVersion", "5.21"));
        initialized = true;
        return;
    }

    /**
     * getIdentifier gives 0 for an unknown name; getInteger then throws, and the catch turns that
     * into 0.
     */
    private static Integer getIntegerResource(Context context, String name) {
        Integer ret = 0;
        int resId = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        try {
            ret = context.getResources().getInteger(resId);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * A missing or empty string resource yields def.
     */
    private static String getStringResource(Context context, String name, String def) {
        String ret = null;
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        try {
            ret = context.getString(resId);
            if(TextUtils.isEmpty(ret)) {
                ret = def;
            }
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }


    @Override
    public ArrayList<RequestParam> buildAuthParams(String userData, String authCredential) {
        ArrayList<RequestParam> ret  = new ArrayList<RequestParam>();
        if(null != authCredential){
            ret.add(new StringParam("access_token", authCredential));
            List<String> scopes = getScopes();
            if(scopes.contains("email")) {
                final VKAccessToken token = VKAccessToken.currentToken();
                if(VKSdk.isLoggedIn() && !TextUtils.isEmpty(token.email)) {
                    ret.add(new StringParam("email", token.email));
                }
            }
        }
        return ret;
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.VK;
    }

    @Override
    public boolean isSupported(Activity activity) {
        return  SdkAvailability.isVkInstalled(activity);
    }

    /**
     * Overload without isSilent: initializes if it can and reports the current token without UI.
     */
    public void login(Activity activity, LoginListener listener) {
        onAttach(activity);
        loginWithToken(listener);
        return;
    }

    /**
     * Reports 300 with true when the SDK is logged in, the token's user id is contained in userId
     * and the token holds every scope from getScopes; otherwise it reports 301 with false. Only an
     * id mismatch logs out; a missing scope leaves the session in place.
     */
    public void checkAuth(Activity activity, String userId, CheckApiAuthCallback callback) {
        boolean valid = true;
        onAttach(activity);
        valid = VKSdk.isLoggedIn();
        if(valid) {
            final VKAccessToken token = VKAccessToken.currentToken();
            // userId "vk_777" with token.userId 777 gives "777", which is contained, so the check
            // passes.
            valid = !TextUtils.isEmpty(userId) && userId.contains(String.valueOf(token.userId));
            if(valid) {
                if(valid) {
                    List<String> scopes = getScopes();
                    for(String permission: scopes) {
                        Logger.log("permission:" + permission);
                        if(token != null && token.hasScope(permission)) {
                        } else {
                            valid = false;
                            break;
                        }
                    }
                }
            }else {
                VKSdk.logout();
            }
        }
        if(callback != null){
            callback.isAuthValid(valid ? 300 : 301, valid);
        }
    }

    /**
     * A null or finishing activity fails with API_LOGIN_FAILED without logging out. Every other
     * outcome goes through finalCallback: an empty userId, the stored token, or an interactive
     * login through ThirdPartyLoginActivity.
     */
    public void checkAuthSync(final Activity activity, final String userId, final SyncApiAuthCallback callback) {
        if(activity  == null || activity.isFinishing()) {
            if(callback != null){
                callback.onFailure(SyncApiAuthCallback.API_LOGIN_FAILED);
            }
            return;
        }
        onAttach(activity);
        // Checks a result from either source: an empty id or token gives API_LOGIN_FAILED, and an
        // id not contained in userId gives API_ACCOUNT_CHANGED. Every failure logs out before the
        // code is forwarded.
        final SyncApiAuthCallback finalCallback = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String activeUserId, String authEcho) {
                int apiAuthError = 300;
                boolean success = false;
                // do/while(false) works as a breakable block; each break leaves apiAuthError set
                // for its case.
                do{
                    if(TextUtils.isEmpty(activeUserId) || TextUtils.isEmpty(authEcho)) {
                        apiAuthError = SyncApiAuthCallback.API_LOGIN_FAILED;
                        break;
                    }
                    if(userId != null && userId.contains(activeUserId)) {
                        success = true;
                        break;
                    }
                    apiAuthError = SyncApiAuthCallback.API_ACCOUNT_CHANGED;
                }while(false);
                if(success) {
                    if(callback != null){
                        callback.onSuccess(activeUserId, authEcho);;
                    }
                    return;
                } else {
                    VKSdk.logout();
                    this.onFailure(apiAuthError);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                VKSdk.logout();
                if(callback != null){
                    callback.onFailure(errorCode);
                }
            }
        };
        if(TextUtils.isEmpty(userId)) {
            finalCallback.onFailure(SyncApiAuthCallback.API_NOT_SUPPORT);
            return;
        }
        final VKAccessToken token = VKAccessToken.currentToken();
        // auth starts as the logged-in state and turns false at the first scope the token lacks,
        // or if token is null.
        boolean auth = VKSdk.isLoggedIn();
        if(VKSdk.isLoggedIn()) {
            List<String> scopes = getScopes();
            for(String permission: scopes) {
                Logger.log("permission:" + permission);
                if(token != null && token.hasScope(permission)) {
                } else {
                    auth = false;
                    break;
                }
            }
        }
        if(auth) {
            // token is non-null here: getScopes always adds "offline", so the loop runs at least
            // once, and auth stays true only if token != null.
            finalCallback.onSuccess(String.valueOf(token.userId), token.accessToken);
        } else {
            ThirdPartyLoginActivity.start(activity, LoginType.VK.getCode(), new TransmissionData.ApiLoginData(finalCallback));
        }
        return;
    }

    private void notifyLoginResult(LoginError error, LoginListener listener) {
        LoginResults.notifyFailure(error, listener);
        return;
    }

    /**
     * Does nothing without a listener. Success needs a logged-in SDK and a non-empty access token.
     */
    private void loginWithToken(final LoginListener listener) {
        if(listener == null) {
            return;
        }
        final VKAccessToken token = VKAccessToken.currentToken();
        boolean loggedIn = VKSdk.isLoggedIn() && !TextUtils.isEmpty(token.accessToken);
        if(loggedIn) {
            try {
                // Any exception while building or writing the log line is swallowed, so the result
                // below is still reported.
                Logger.log("vk login success {uid:" + token.userId + ", email:" + token.email);
            } catch (Exception e) {}
            LoginResults.notifySuccess(String.valueOf(token.userId), token.accessToken, listener);
            return;
        } else {
            notifyLoginResult(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
        }
        return;
    }

    /**
     * Copies the configured list so that adding "offline" never changes the session's list:
     * ["email"] gives ["email","offline"], and null gives ["offline"].
     */
    private static List<String> getScopes() {
        List<String> configured = SdkManager.getSession().getChannelPermissions(LoginType.VK);
        List<String> ret = configured == null ? new ArrayList<String>() : new ArrayList<>(configured);
        ret.add("offline");
        return ret;
    }

    @Override
    public void login(final Activity activity, boolean isSilent, final LoginListener listener) {
        if(!initialized) {
            onAttach(activity);
        }

        // Still not initialized, for example because no app id is configured: fail at once.
        if(!initialized) {
            notifyLoginResult(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
            return;
        }
        if(isSilent) {
            loginWithToken(listener);
            return;
        } else {
                // The result is reported through loginWithToken, which reads
                // VKAccessToken.currentToken() rather than the token passed in.
                this.vkCallback = new VKCallback<VKAccessToken>() {
                    public void handleToken(VKAccessToken res) {
                        loginWithToken(listener);
                    }
                    public void onError(VKError error) {
                        notifyLoginResult(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                    }

                    @Override
                    public void onResult(VKAccessToken vkAccessToken) {
                        handleToken(vkAccessToken);
                    }
                };
            uiCallback = new LoginEventAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (vkCallback == null) {
                        return;
                    }
                    // An activity result that VKSdk does not handle is reported as LOGIN_CANCEL.
                    if (!VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)) {
                        notifyLoginResult(new LoginError(LoginError.Status.LOGIN_CANCEL), listener);
                    }
                    return;
                }
            };
            // Uses the same list as the checks, so a later checkAuth looks for exactly the scopes
            // requested here.
            List<String> scopes =  getScopes();
            String[] scopeArray = new String[scopes.size()];
            scopes.toArray(scopeArray);
            VKSdk.login(activity, scopeArray);
        }
    }
}
