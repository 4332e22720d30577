/*
 * Sends a role id and optional role info for an account, then parses the reply's role field, which
 * holds a JSON object as text, into a flat map wrapped in RolesResult.
 */
package com.netease.mpay.oversea.feedback.request;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RolesRequest extends ApiRequest {

   String deviceId;
   String userId;
   String token;
   String roleId;
   String roleInfo;

    public RolesRequest(String deviceId, String userId, String token, String roleId, String roleInfo) {
        super(1, "/api/users/roles");

        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
    }

    protected RolesResult parseRoles(Context context, JSONObject jsonObject) throws JSONException {
        HashMap<String, String> rolesMap = new HashMap<String, String>();
        // The role field holds JSON text, so it is read as a string and parsed a second time; a
        // value that is not an object makes the cast throw ClassCastException rather than
        // JSONException.
        String roles = getString(jsonObject, "role");
        JSONObject rolesObject = (JSONObject) new JSONTokener(roles).nextValue();
        Iterator iterator = rolesObject.keys();
        // Every key is copied with the value getString returns for it; for example, an object with
        // keys 1 and 2 becomes a two-entry map.
        while (iterator.hasNext()) {
            String jsonKey = iterator.next().toString();
            String jsonValue = getString(rolesObject, jsonKey);
            rolesMap.put(jsonKey, jsonValue);
        }

        return new RolesResult(rolesMap);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("role_id", roleId));
        // role_info is sent only when it is non-null, while the other four parameters are always
        // added.
        if (roleInfo != null) {
            params.add(new StringParam("role_info", roleInfo));
        }

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseRoles(context, response);
    }
}
