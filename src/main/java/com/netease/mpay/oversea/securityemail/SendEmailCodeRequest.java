/*
 * Asks the server to send a verification code for a security email. buildParams always sends
 * device_id and op_type, adds token and user_id only when a token is present, and adds email only
 * when it is non-empty. The reply is reduced to an ActionResult carrying msg.
 */
package com.netease.mpay.oversea.securityemail;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendEmailCodeRequest extends ApiRequest {
    private String deviceId;
    private String email;
    private String opType;
    private String token;
    private String userId;

    public SendEmailCodeRequest(int opType, String email, String deviceId, String userId, String token) {
        super(1, "/api/users/security_email/send_code");
        this.deviceId = deviceId;
        // Kept as text for the request, so opType 2 is sent as "2".
        this.opType = String.valueOf(opType);
        this.userId = userId;
        this.token = token;
        this.email = email;
    }

    protected ActionResult parseResult(Context context, JSONObject json) {
        return new ActionResult(json.optString("msg"));
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> arrayList = new ArrayList<>();
        arrayList.add(new StringParam("device_id", this.deviceId));
        // user_id is tied to the token check, so it is sent whenever the token is non-empty, even
        // if userId is null, and left out whenever the token is empty.
        if (!TextUtils.isEmpty(this.token)) {
            arrayList.add(new StringParam("token", this.token));
            arrayList.add(new StringParam("user_id", this.userId));
        }
        arrayList.add(new StringParam("op_type", this.opType));
        if (!TextUtils.isEmpty(this.email)) {
            arrayList.add(new StringParam("email", this.email));
        }
        return arrayList;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) {
        return parseResult(context, json);
    }
}
