/*
 * Asks /api/users/migrate/client/guest_guidance whether guest guidance is needed for an account on
 * this device. The answer is wrapped in a Flag, with false used when the needed field cannot be
 * read.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;

import com.netease.mpay.oversea.auth.model.Flag;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 检查是否需要游客引导。
 */
public class GuestGuidanceRequest extends ApiRequest {
    String deviceId;
    String account;

    public GuestGuidanceRequest(String deviceId, String account) {
        super(0, "/api/users/migrate/client/guest_guidance");
        this.deviceId = deviceId;
        this.account = account;
    }

    protected Flag parseGuidance(Context context, JSONObject data) {
        boolean needed = optJsonBoolean(data, "needed", false);
        return new Flag(needed);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // Both values are sent as given, with no empty check.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("account", account));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseGuidance(context, data);
    }
}
