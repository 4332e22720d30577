/*
 * Contract for third-party login providers: start a login that reports to a LoginListener, build
 * server auth parameters from a token, name the LoginType, expose a UI event adapter, and provide
 * attach and release hooks.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

import java.util.ArrayList;

public interface ThirdPartyLogin {
    void release();

    void onAttach(Activity activity);

    ArrayList<RequestParam> buildAuthParams(String uid, String accessToken);

    boolean isSupported(Activity activity);

    /**
     * shouldSyncToken selects a silent token path where a provider offers one, as
     * AmazonLoginProvider does.
     */
    void login(Activity activity, boolean shouldSyncToken, LoginListener listener);

    LoginType getPlatform();

    LoginEventAdapter getUiCallback();
}
