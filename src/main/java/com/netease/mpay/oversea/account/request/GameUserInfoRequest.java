/*
 * Fetches a game user's bound third-party accounts from /api/games/user/info using the device id,
 * user id and token, and returns them as a LoginResult2. parseResponse hands the response object
 * to parseUserInfo. That method stores the security email as currentAccount and adds one entry for
 * each key under user.bound_accounts, keyed by the LoginType that the key's number maps to.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;

import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏用户信息。
 */
public class GameUserInfoRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;

    public GameUserInfoRequest(String deviceId, String userId, String token) {
        super(0, "/api/games/user/info");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected LoginResult2 parseUserInfo(Context context, JSONObject result) throws JSONException {
        JSONObject user = result.optJSONObject("user");
        JSONObject accounts = null;
        if (user != null) {
            accounts = user.optJSONObject("bound_accounts");
        }

        // idsEl gathers the ids arrays under their account-type keys across the loop. Each
        // putEntry receives its JSON text as it stands at that point, so the entry for the second
        // key carries the ids of both keys seen so far.
        JSONObject idsEl = new JSONObject();
        LoginResult2 info = new LoginResult2();

        // 设置邮箱
        String email="";
        // A missing user object, a missing key and a JSON null all leave the email empty.
        if (user != null && !user.isNull("security_email")) {
            email = user.optString("security_email", "");
        }
        info.currentAccount=email;

        // 设置第三方账号信息
        if (accounts != null) {
            Iterator<String> keys = accounts.keys();
            while (keys.hasNext()) {
                String signType = keys.next();
                // A key whose value is not an object still yields an entry, with a null nickname
                // and no ids added.
                JSONObject element = accounts.optJSONObject(signType);
                String nickname = element != null ? element.optString("nickname") : null;
                JSONArray ids = element != null ? element.optJSONArray("ids") : null;
                if (ids != null) {
                    idsEl.put(signType, ids);
                }

                // Each key is parsed as a decimal integer and mapped to its LoginType.
                LoginType code = LoginType.fromCode(Integer.valueOf(signType));
                LoginResult2.TokenEntry entry = new LoginResult2.TokenEntry(nickname);

                info.putEntry(code, idsEl.toString(), entry);
            }
        }

        return info;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parseUserInfo(context, data);
    }
}
