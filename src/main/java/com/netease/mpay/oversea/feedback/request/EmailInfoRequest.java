/*
 * Describes the call that sets the account's email: it passes request type 1 and the API path to
 * ApiRequest, sends four string parameters and reads no data from the response.
 */
package com.netease.mpay.oversea.feedback.request;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmailInfoRequest extends ApiRequest {
    private String deviceId;
    private String userId;
    private String token;
    private String email;

    public EmailInfoRequest(String deviceId, String userId, String token, String email) {
        super(1, "/api/users/info/email");

        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.email = email;
    }

    @Override
    protected Void parseResponse(Context context, JSONObject jsonObject) {
        return null;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("email", email));
        return params;
    }
}
