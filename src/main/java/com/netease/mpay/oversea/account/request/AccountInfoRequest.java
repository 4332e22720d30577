/*
 * Requests account information from the path of the provider in AuthParams and turns the
 * response's user object into a UserInfo. The constructor copies the binding, scene and
 * origin-user fields out of AuthParams. buildParams sends them with the device id and AuthParams'
 * extra params, and parseResponse goes through parseResult to the JSON parser. The public static
 * parser turns raw response text into a UserInfo the same way, without sending a request.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 获取用户信息。
 */
public class AccountInfoRequest extends ApiRequest {
    String deviceId;
    AuthParams info;
    private String bindUserId;
    private String bindUserToken;

    private LoginMode scene;
    private String originUserId;

    /**
     * deviceId is stored only in this branch, so with a null info every field stays null, deviceId
     * included, and the path is empty.
     */
    public AccountInfoRequest(String deviceId, AuthParams info) {
        super(1, info != null ? info.provider.path : "");

        this.info = info;
        if (info != null) {
            bindUserToken = info.bindUserToken;
            bindUserId = info.bindUserId;
            scene = info.loginMode;
            this.deviceId = deviceId;
            originUserId = info.originUserId;
        }
    }

    /**
     * Returns null for null or empty text and for text that fails to parse; in the second case the
     * JSONException is logged.
     */
    public static UserInfo parseAccountInfo(String text) {
        if (TextUtils.isEmpty(text))
            return null;

        try {
            JSONObject json = (JSONObject) new JSONTokener(text).nextValue();
            return parseAccountInfo(json);
        } catch (JSONException e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Reads the account from the nested user object, but confirm_message comes from the top-level
     * result.
     */
    private static UserInfo parseAccountInfo(JSONObject result) throws JSONException {
        JSONObject data = getJSONObject(result, "user");

        JSONArray codeList = getJSONArray(data, "bound_account_types");
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        // Resets state kept on the shared UNKNOWN constant before this response's codes are
        // mapped.
        LoginType.UNKNOWN.clearExtraCodes();
        if (codeList != null) {
            for (int i = 0; i < codeList.length(); ++i) {
                LoginType type = LoginType.fromCode(codeList.getInt(i));

                // 遇到unknown时先去除list中已有的unknown
                if (LoginType.UNKNOWN == type) {
                    // Codes mapping to [A, UNKNOWN, B, UNKNOWN] end up as [A, B, UNKNOWN]: UNKNOWN
                    // is kept once, in the place of the last unknown code.
                    types.remove(LoginType.UNKNOWN);
                }

                types.add(type);
            }
        }

        JSONObject boundAccountIDs = getJSONObject(data, "bound_account_ids");
        String boundAccountIDsStr = null;
        if (boundAccountIDs != null) {
            boundAccountIDsStr = boundAccountIDs.toString();
        }

        String confirmMessage = result.optString("confirm_message");
        int notifyGuestBind = data.optInt("notify_guest_bind", 0);
        int unknownBindGuide = data.optInt("unknown_bind_guide", 0);
        int minorStatus = data.optInt("minor_status", 102);
        int ageStatus = data.optInt("age_status", 2);
        String email;
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // gives an empty email.
        if (data.isNull("security_email")) {
            email = "";
        } else {
            email = data.optString("security_email", "");
        }

        // The guide flag passed on is the larger of notify_guest_bind and unknown_bind_guide, so 0
        // and 1 give 1. bound_account_ids is passed as JSON text, or as null when absent.
        return new UserInfo(getString(data, "id"), getString(data, "account"), getString(data, "login_token"),
                getString(data, "token"), email, confirmMessage,
                boundAccountIDsStr, Math.max(notifyGuestBind, unknownBindGuide), types, optJsonBoolean(data, "quick_login_enable", false),
                minorStatus, ageStatus);
    }

    protected UserInfo parseResult(Context context, JSONObject result) throws JSONException {
        return parseAccountInfo(result);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // Params go in this order: device_id, AuthParams' extra params, the bind pair only when
        // both id and token are non-empty, then scene and origin_user_id when set.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        if (info != null) {
            params.addAll(info.extraParams);
        }

        if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
            params.add(new StringParam("bind_user_id", bindUserId));
            params.add(new StringParam("bind_user_token", bindUserToken));
        }

        if (scene != null && !TextUtils.isEmpty(scene.tag)) {
            params.add(new StringParam("scene", scene.tag));
        }
        if (!TextUtils.isEmpty(originUserId)) {
            params.add(new StringParam("origin_user_id", originUserId));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parseResult(context, data);
    }
}
