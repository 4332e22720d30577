/*
 * Restores an account through its security email. The constructor fixes the endpoint path and the
 * three values, buildParams sends them as string parameters, and parseResponse turns the reply
 * into a RestoreEmailResult.
 */
package com.netease.mpay.oversea.securityemail;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class RestoreEmailRequest extends ApiRequest {
    private String deviceId;
    private String email;
    private String verifyCode;

    public RestoreEmailRequest(String email, String verifyCode, String deviceId) {
        super(1, "/api/users/security_email/restore");
        this.deviceId = deviceId;
        this.email = email;
        this.verifyCode = verifyCode;
    }

    /**
     * optString returns "" for a missing key, so an absent user_id, sdk_token or msg becomes an
     * empty string, not null.
     */
    protected RestoreEmailResult parseResult(Context context, JSONObject json) {
        String userId = json.optString("user_id");
        String sdkToken = json.optString("sdk_token");
        return new RestoreEmailResult(userId, sdkToken, json.optString("msg"));
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // All three parameters are always sent, even when a value is null or empty.
        ArrayList<RequestParam> arrayList = new ArrayList<>();
        arrayList.add(new StringParam("device_id", this.deviceId));
        arrayList.add(new StringParam("email", this.email));
        arrayList.add(new StringParam("verify_code", this.verifyCode));
        return arrayList;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) {
        return parseResult(context, json);
    }
}
