/*
 * Builds signed URLs from ApiRequest's params rather than sending requests. Each nested class
 * fixes a path or base URL, and its static buildUrl creates an instance and calls the shared
 * buildUrl. That method merges the common params with the game's query params, signs them with
 * QueryBuilder and appends them to baseUrl(). buildParams lists device_id and user_id when set.
 * BindCodeUrl adds its own params to that list and takes its base from the URL that the SdkManager
 * router returns for a login type.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.common.param.QueryBuilder;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

/**
 * 返回(签名)url
 */
public class SignedUrlRequest extends ApiRequest<ApiResult> {
    private String gameId;
    private String deviceId;
    private String userId;

    private Context context;

    public SignedUrlRequest(Context context, String gameId, String deviceId, String userId, String path) {
        super(0, path);
        this.context = context;
        this.deviceId = deviceId;
        this.gameId = gameId;
        this.userId = userId;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // Empty or null ids are left out rather than sent blank.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (!TextUtils.isEmpty(deviceId))
            params.add(new StringParam("device_id", deviceId));
        if (!TextUtils.isEmpty(userId))
            params.add(new StringParam("user_id", userId));
        return params;
    }

    public String buildUrl() {
        ArrayList<RequestParam> special = buildQueryParams(context, gameId);
        ArrayList<RequestParam> common = buildCommonParams(context);

        // Game params follow the common ones; when either list is null, nothing is merged.
        if (common != null && special != null) {
            common.addAll(special);
        }

        // 获取签名后的query
        String query = QueryBuilder.build(common);
        String base = baseUrl();
        // An empty query returns the base as it is, and a non-empty query with an empty base
        // returns null. Otherwise the separator depends on the base: /help gives /help?q, while
        // /help?a=1 gives /help?a=1&q.
        if (TextUtils.isEmpty(query)) {
            return base;
        }

        if (!TextUtils.isEmpty(base)) {
            return base + (base.contains("?") ? "&" : "?") + query;
        }
        return null;
    }

    public static class HelpReviewUrl extends SignedUrlRequest {
        public HelpReviewUrl(Context context, String gameId) {
            super(context, gameId, null, null, "/api/help/review");
        }

        public static String buildUrl(Context context, String gameId) {
            // Without a gameId, no signing is attempted and the unsigned config host plus the path
            // is returned.
            if (TextUtils.isEmpty(gameId)) {
                return SdkManager.getConfig().host + "/api/help/review";
            }
            return new HelpReviewUrl(context, gameId).buildUrl();
        }
    }

    public static class MigrateCodeGenerateUrl extends SignedUrlRequest {
        public MigrateCodeGenerateUrl(Context context, String gameId, String deviceId, String userId) {
            super(context, gameId, deviceId, userId, "/user_center/migrate_code/generate");
        }

        public static String buildUrl(Context context, String gameId, String deviceId, String userId) {
            // Passes its inputs straight through, with no empty checks.
            return new MigrateCodeGenerateUrl(context, gameId, deviceId, userId).buildUrl();
        }
    }

    public static class BindCodeUrl extends SignedUrlRequest {
        /**
         * Extra params for a bind URL; channelUrl holds the router's URL for the login type and
         * serves as the base URL.
         */
        String bindUserId;
        String bindUserToken;
        String originUserId;
        String channelUrl;
        String loginCode;
        LoginMode config;

        private BindCodeUrl(Context context, String gameId, String deviceId, String originUserId,
                            String bindUserId, String bindUserToken, LoginMode config,
                            String channelUrl, String loginCode) {
            // The path is null and baseUrl() below returns channelUrl instead; the user id is
            // null, so the parent's buildParams adds at most device_id.
            super(context, gameId, deviceId, null, null);
            this.channelUrl = channelUrl;
            this.config = config;
            this.bindUserToken = bindUserToken;
            this.bindUserId = bindUserId;
            this.originUserId = originUserId;
            this.loginCode = loginCode;
        }

        public static String buildUrl(Context context, String gameId, String deviceId, String originUserId,
                                      String bindUserId, String bindUserToken, LoginMode config,
                                      LoginType loginType) {
            // Passes a null login code, so the login_code param is left out.
            return buildUrl(context, gameId, deviceId, originUserId, bindUserId, bindUserToken, config, loginType, null);
        }
        public static String buildUrl(Context context, String gameId, String deviceId, String originUserId,
                                      String bindUserId, String bindUserToken, LoginMode config,
                                      LoginType loginType, String loginCode) {
            // Returns null when loginType is null, when gameId or deviceId is empty, or when the
            // router has no URL for the type.
            String urlPath = loginType == null ? null : SdkManager.getRouter().getUrl(loginType);
            if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(urlPath)) {
                return null;
            }

            return new BindCodeUrl(context, gameId, deviceId, originUserId, bindUserId, bindUserToken, config, urlPath, loginCode).buildUrl();
        }

        @Override
        protected ArrayList<RequestParam> buildParams(Context context) {
            // Adds to the parent's device_id list: scene when the mode's tag is non-empty, the
            // bind pair only when both id and token are set, then origin_user_id and login_code
            // when non-empty.
            ArrayList<RequestParam> params = super.buildParams(context);
            if (!TextUtils.isEmpty(config.tag)) {
                params.add(new StringParam("scene", config.tag));
            }

            if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
                params.add(new StringParam("bind_user_id", bindUserId));
                params.add(new StringParam("bind_user_token", bindUserToken));
            }
            if (!TextUtils.isEmpty(originUserId))
                params.add(new StringParam("origin_user_id", originUserId));

            if(!TextUtils.isEmpty(loginCode)) {
                params.add(new StringParam("login_code", loginCode));
            }
            return params;
        }

        /**
         * Replaces the base URL with the router's channel URL, so buildUrl appends the signed
         * query to it.
         */
        @Override
        public String baseUrl() {
            return channelUrl;
        }
    }
}
