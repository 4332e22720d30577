/*
 * Asks the server to unbind one account type from a user and parses the updated bindings.
 * buildParams sends the device id, token, user id and the numeric type as strings. parseResult
 * reads the user object's account, bound type codes and bound ids into an UnbindResult.
 */
package com.netease.mpay.oversea.l.api;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnbindRequest extends ApiRequest {
    private String userId;
    private String token;
    private int type;
    private String deviceId;

    public UnbindRequest(String deviceId, String userId, String token, int type) {
        super(1, "/api/users/unbind");
        this.userId = userId;
        this.token = token;
        this.type = type;
        this.deviceId = deviceId;
    }


    protected UnbindResult parseResult(Context context, JSONObject response) throws JSONException {
        JSONObject user = getJSONObject(response, "user");
        JSONArray typeArray = getJSONArray(user,"bound_account_types");
        // Runs before any code is mapped, so it happens on every parse, even when the type array
        // is absent.
        LoginType.UNKNOWN.clearExtraCodes();
        ArrayList<LoginType> types = new ArrayList<>();
        if (typeArray != null) {
            for (int i = 0; i< typeArray.length(); i++) {
                LoginType type = LoginType.fromCode(typeArray.getInt(i));
                // An unrecognised code first removes one earlier UNKNOWN and then appends itself,
                // so the list keeps at most one UNKNOWN, at the place of the last such code. For
                // example, codes X, 5, Y with X and Y unknown give [type of 5, UNKNOWN].
                if (LoginType.UNKNOWN == type) {
                    types.remove(LoginType.UNKNOWN);
                }
                types.add(type);
            }
        }
        JSONObject boundIdObj = getJSONObject(user,"bound_account_ids");
        String boundIds = null;
        if (boundIdObj != null) {
            // The bound ids are kept as their JSON text, or null when the object is absent.
            boundIds = boundIdObj.toString();
        }
        return new UnbindResult(getString(user, "account"), boundIds, types);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();

        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("type", "" + type));

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseResult(context, response);
    }
}
