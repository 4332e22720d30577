/*
 * Logs in by reusing the account stored locally for the current game, then sends its saved user
 * id, token and account type as auth parameters.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class TokenApi extends BaseLoginProvider {
    /**
     * Null until login runs; buildAuthParams reads it, so login must come first.
     */
    protected LoginInfo loginInfo;

    @Override
    public ArrayList<RequestParam> buildAuthParams(String uid, String token) {
        // Ignores both arguments and uses loginInfo; before login the list is empty, and
        // account_type is left out when the type is UNKNOWN.
        ArrayList<RequestParam> params = new ArrayList<>();
        if (loginInfo == null)
            return params;

        params.add(new StringParam("user_id", loginInfo.uid));
        params.add(new StringParam("token", loginInfo.token));
        if (loginInfo.loginType != LoginType.UNKNOWN)
            params.add(new StringParam("account_type", "" + loginInfo.loginType.getCode()));
        return params;
    }

    @Override
    public void release() {

    }

    @Override
    public void login(Activity activity, boolean fullScreenMode, LoginListener listener) {
        // Loads the saved login for SdkManager's game id, then reports success with null uid and
        // token, since the auth values come from loginInfo instead.
        loginInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();

        if (listener != null) {
            listener.onLoginSuccess(null, null);
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.TOKEN;
    }
}
