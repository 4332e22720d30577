/*
 * Fetches the user-center tab list and turns it into a TabConfig. buildParams sends the device id
 * and adds credentials only when both are present. parseTabConfig walks the tab array, handing
 * each entry and the result's tab list to PageConfig.parse, and records the key of each parsed
 * page as a name.
 */
package com.netease.mpay.oversea.l.api;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.ui.page.PageConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfigRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    public TabConfigRequest(String deviceId, String userId, String token) {
        super(0, "/api/games/user_center/tab_config");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected TabConfig parseTabConfig(Context context, JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when user_center is missing, and parseResponse passes
        // that on. A missing tab array instead yields a config holding only the loading tab.
        JSONObject userCenter = response.getJSONObject("user_center");
        JSONArray arrayData = null;
        if (userCenter != null) {
            arrayData = userCenter.optJSONArray("tab");
        }
        TabConfig result = new TabConfig();
        if (arrayData != null) {
            int destCount = arrayData.length();
            // add normal tab names
            for (int i = 0; i < destCount; i++) {
                // Entries for which parse returns null add no name, so names can have fewer
                // entries than the array.
                PageConfig page = PageConfig.parse("", arrayData.getJSONObject(i),result.tabs);
                if (page != null) {
                    result.addName(page.key);
                }
            }

        }
        return result;
    }
    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        // If either the user id or the token is empty, neither is sent. For example, a user id
        // with an empty token sends only device_id.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            params.add(new StringParam("user_id", userId));
            params.add(new StringParam("token", token));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseTabConfig(context, response);
    }
}
