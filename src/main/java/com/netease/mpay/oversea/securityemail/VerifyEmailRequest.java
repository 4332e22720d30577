/*
 * Submits a security-email verification: device_id, token, user_id, op_type and email are sent on
 * every call, and verify_code only when one was given. The response is parsed into a
 * VerifyEmailResult holding the server's code, message and security email.
 */
package com.netease.mpay.oversea.securityemail;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerifyEmailRequest extends ApiRequest {
    private String deviceId;
    private String email;
    private String opType;
    private String token;
    private String userId;
    private String verifyCode;

    public VerifyEmailRequest(int opType, String email, String verifyCode, String deviceId, String userId, String token) {
        super(1, "/api/users/security_email/verify");
        this.deviceId = deviceId;
        this.opType = String.valueOf(opType);
        this.userId = userId;
        this.token = token;
        this.email = email;
        this.verifyCode = verifyCode;
    }

    protected VerifyEmailResult parseResult(Context context, JSONObject json) {
        String message = json.optString("msg");
        // optInt gives 0 when code is missing or not numeric, and optString gives "" for a missing
        // msg or security_email.
        int code = json.optInt("code");
        String securityEmail = json.optString("security_email");
        return new VerifyEmailResult(code, message, securityEmail);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> arrayList = new ArrayList<>();
        arrayList.add(new StringParam("device_id", this.deviceId));
        arrayList.add(new StringParam("token", this.token));
        arrayList.add(new StringParam("user_id", this.userId));
        arrayList.add(new StringParam("op_type", this.opType));
        arrayList.add(new StringParam("email", this.email));
        // A null or empty code leaves verify_code out entirely instead of sending it blank.
        if (!TextUtils.isEmpty(this.verifyCode)) {
            arrayList.add(new StringParam("verify_code", this.verifyCode));
        }
        return arrayList;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) {
        return parseResult(context, json);
    }
}
