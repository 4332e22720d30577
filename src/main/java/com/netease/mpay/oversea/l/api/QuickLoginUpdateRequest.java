/*
 * Describes the call that turns quick login on or off for a user. buildParams turns the four
 * constructor values into string parameters, and parseResponse wraps the reply's msg field in an
 * ActionResult.
 */
package com.netease.mpay.oversea.l.api;

import android.content.Context;

import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuickLoginUpdateRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    boolean quickLoginEnabled;

    public QuickLoginUpdateRequest(String deviceId, String userId, String token, boolean quickLoginEnabled) {
        // The values are only captured here and are first read when buildParams runs, so changing
        // a field before then changes what is sent.
        super(1, "/api/games/user/quick_login_update");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.quickLoginEnabled = quickLoginEnabled;
    }

    protected ActionResult parseResult(Context context, JSONObject response) {
        // Only msg is read from the reply; every other field is ignored.
        String msg = getString(response, "msg");
        return new ActionResult(msg);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The flag travels as a string, for example true becomes quick_login_enable=1 and false
        // becomes quick_login_enable=0.
        params.add(new StringParam("quick_login_enable", quickLoginEnabled ? "1" : "0"));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseResult(context, response);
    }
}
