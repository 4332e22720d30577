/*
 * Asks /api/users/login/v2/login_code/generate for a login code for this device. It returns the
 * code and its login URL as a NamedValue, with the account type fixed by the request itself.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;

import com.netease.mpay.oversea.auth.model.NamedValue;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 生成登录码。
 */
public class LoginCodeRequest extends ApiRequest {
    String deviceId;

    public LoginCodeRequest(String deviceId) {
        super(1, "/api/users/login/v2/login_code/generate");
        this.deviceId = deviceId;
    }

    /**
     * login_url becomes the NamedValue's second value, alongside the code.
     */
    protected NamedValue parseLoginCode(Context context, JSONObject data) {
        String code = getString(data, "login_code");
        String qr_url = getString(data, "login_url");
        return new NamedValue(code, qr_url);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        // account_type is always NINTENDO's numeric code as a decimal string, whatever the caller
        // passes.
        params.add(new StringParam("account_type", LoginType.NINTENDO.getCode() + ""));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseLoginCode(context, data);
    }
}
