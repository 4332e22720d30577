/*
 * Login provider that authenticates nothing: it reports an unknown platform, and login immediately
 * reports success with a null user and a null credential to any non-null listener.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class NoopAuthProvider extends BaseLoginProvider {
    public NoopAuthProvider() {

    }

    @Override
    public LoginType getPlatform() {
        return LoginType.UNKNOWN;
    }

    @Override
    public ArrayList<RequestParam> buildAuthParams(String userData, String authCredential) {
        // Returns null rather than an empty list, so a caller must handle a null result.
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void login(Activity activity, boolean isSilent, LoginListener listener) {
        if(listener != null) {
            listener.onLoginSuccess(null, null);
        }
        return;
    }
}
