/*
 * Provides the Steam login type without any sign-in step; login succeeds immediately with null uid
 * and token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class SteamApi extends BaseLoginProvider {
    /**
     * Null, not an empty list, is returned, so callers need a null check.
     */
    @Override
    public ArrayList<RequestParam> buildAuthParams(String uid, String token) {
        return null;
    }

    @Override
    public void release() {

    }

    /**
     * Nothing is reported when the listener is null.
     */
    @Override
    public void login(Activity activity, boolean fullScreenMode, LoginListener listener) {
        if (listener != null) {
            listener.onLoginSuccess(null, null);
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.STEAM;
    }
}
