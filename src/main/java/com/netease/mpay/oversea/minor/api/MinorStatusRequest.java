/*
 * Base request for minor endpoints that answer with a status. It sends the device id, token and
 * user id, then parses "minor_status", "age_status" and "alert_msg" into a MinorStatusResult.
 * Subclasses choose the method and path, and append extra parameters to the list that buildParams
 * returns.
 */
package com.netease.mpay.oversea.minor.api;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class MinorStatusRequest extends ApiRequest {

    private String deviceId;
    private String userId;
    private String token;

    public MinorStatusRequest(int method, String url, String deviceId, String userId, String token) {
        super(method, url);
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected MinorStatusResult parseStatus(Context context, JSONObject response) {
        // Missing fields do not throw. optInt gives 0 and optString gives "", so an empty response
        // yields statuses 0, 0 and an empty message.
        int minorStatus = response.optInt("minor_status");
        String alertMsg = response.optString("alert_msg");
        int ageStatus = response.optInt("age_status");
        return new MinorStatusResult(minorStatus, ageStatus, alertMsg);
    }


    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("user_id", userId));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseStatus(context,response);
    }
}
