/*
 * Fetches the minor-verification config, sending the device id, token and user id. It turns the
 * response's "country_codes" list of pairs into CountryCode objects wrapped in a
 * MinorConfigResult.
 */
package com.netease.mpay.oversea.minor.api;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.minor.CountryCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinorConfigRequest extends ApiRequest {


    private String deviceId;
    private String userId;
    private String token;

    public MinorConfigRequest(String deviceId, String userId, String token) {
        super(0, "/api/minors/configs");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected MinorConfigResult parseConfigs(Context context, JSONObject response) throws JSONException {
        // This throws JSONException if the key is missing or is not an array, and so does each
        // getJSONArray below on a non-array element.
        JSONArray list = response.getJSONArray("country_codes");
        ArrayList<CountryCode> codes = new ArrayList<CountryCode>();
        for (int i = 0; i<list.length(); i++) {
            JSONArray codeArr = list.getJSONArray(i);
            // Entries with fewer than two items are skipped, and any items beyond two are ignored.
            // For example, [a, b] gives code a and name b.
            if (codeArr.length() >= 2) {
                CountryCode code = new CountryCode(codeArr.getString(0), codeArr.getString(1));
                codes.add(code);
            }
        }
        return new MinorConfigResult(codes);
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
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseConfigs(context,response);
    }
}
