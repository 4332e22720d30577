/*
 * Builds a signed URL for logging in with a migrate code instead of sending a request.
 * migrateLogin checks its inputs and calls buildUrl. buildUrl joins ApiRequest's common params
 * with the game's query params, signs them through QueryBuilder and appends the query to the base
 * URL the caller gives.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.common.param.QueryBuilder;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

/**
 * 生成迁移码登录的url。
 */
public class MigrateLoginRequest extends ApiRequest<ApiResult> {
    private String deviceId;
    private String gameId;

    private Context context;

    public MigrateLoginRequest(Context context, String gameId, String deviceId) {
        super(1, "user_center/migrate_code/login");
        this.context = context;
        this.deviceId = deviceId;
        this.gameId = gameId;
    }

    /**
     * Returns null if the context is null or if gameId, deviceId or baseUrl is empty.
     */
    public static String migrateLogin(Context context, String gameId, String deviceId, String baseUrl) {
        if (context == null || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        return new MigrateLoginRequest(context, gameId, deviceId).buildUrl(baseUrl);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        return params;
    }

    public String buildUrl(String base) {
        ArrayList<RequestParam> special = buildQueryParams(context, gameId);
        ArrayList<RequestParam> common = buildCommonParams(context);

        // The game's params follow the common ones; if either list is null they are not merged.
        if (common != null && special != null) {
            common.addAll(special);
        }

        String signed = QueryBuilder.build(common);
        // An empty signed query gives null rather than a bare base URL.
        if (TextUtils.isEmpty(signed)) {
            return null;
        }
        return base + "?" + signed;
    }
}
