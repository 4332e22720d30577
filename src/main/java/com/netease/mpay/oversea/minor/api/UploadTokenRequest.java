/*
 * Requests a file-picker token from "/api/minors/get_filepicker_token", sending the device id,
 * session token and user id. It wraps the returned "token" string in an ActionResult. The session
 * token is sent, while the token in the reply is a separate value.
 */
package com.netease.mpay.oversea.minor.api;

import android.content.Context;

import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadTokenRequest extends ApiRequest {

    private String deviceId;
    private String userId;
    private String token;

    public UploadTokenRequest(String deviceId, String userId, String token) {
        super(1, "/api/minors/get_filepicker_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected ActionResult parseToken(Context context, JSONObject response) {
        // This local shadows the token field. A missing "token" key gives an empty string rather
        // than an exception.
        String token = response.optString("token");
        return new ActionResult(token);
    }


    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        // The value sent here is the session token field, not a token taken from any reply.
        params.add(new StringParam("token", token));
        params.add(new StringParam("user_id", userId));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseToken(context, response);
    }
}
