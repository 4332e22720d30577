package com.netease.mpay.oversea.common.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.common.param.QueryBuilder;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to the account server: method (0 = GET, 1 = POST) and path under the current host, the
 * request's own params (buildParams) with the game id and the common params, signed by QueryBuilder,
 * and its parser (parseResponse) of the JSON answer. An answer with an error status carries
 * {"code", "reason"} and becomes an SdkException with that code.
 */
public abstract class ApiRequest<T> {
    public static final String SDK_VERSION = "2.12.0";

    private final int method;
    private final String path;

    protected ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    protected abstract ArrayList<RequestParam> buildParams(Context context);

    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return null;
    }

    public int getMethod() {
        return method;
    }

    /** The request's url without its query: the path under the host that requests go to. */
    public String baseUrl() {
        String host = SdkManager.getSettings().currentHost;
        if (TextUtils.isEmpty(host)) {
            host = SdkManager.getConfig().host;
        }
        return host + path;
    }

    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept-Language", SdkManager.getInstance().getLanguage().getLanguageRegion());
        String model = Build.MODEL == null ? "" : Build.MODEL;
        headers.put("User-Agent", context.getPackageName() + "/" + getVersionCode(context) + " NeteaseMobileGame/a" + SDK_VERSION
                + " (" + (model.length() > 50 ? model.substring(0, 50) : model) + ";" + Build.VERSION.SDK_INT + ")");
        return headers;
    }

    public HashMap<String, String> getCookies(Context context) {
        return null;
    }

    public String getBody(Context context, String gameId) {
        ArrayList<RequestParam> params = buildCommonParams(context);
        params.addAll(buildQueryParams(context, gameId));
        return QueryBuilder.build(params);
    }

    /** The params of this request, with the game's id. */
    protected ArrayList<RequestParam> buildQueryParams(Context context, String gameId) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("game_id", gameId));
        ArrayList<RequestParam> own = buildParams(context);
        if (own != null) {
            params.addAll(own);
        }
        return params;
    }

    /** What every request tells the server about the SDK, the app and the device. */
    protected ArrayList<RequestParam> buildCommonParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("cp", "a"));
        params.add(new StringParam("cv", SDK_VERSION));
        String gameVersion = getVersionCode(context);
        if (!TextUtils.isEmpty(gameVersion)) {
            params.add(new StringParam("gv", gameVersion));
        }
        TimeZone timeZone = TimeZone.getDefault();
        params.add(new StringParam("time_zone", timeZone.getID()));
        params.add(new StringParam("time_offset", String.valueOf(timeZone.getOffset(System.currentTimeMillis()) / 1000)));
        params.add(new StringParam("lang", SdkManager.getInstance().getLanguage().getLanguageRegion()));
        GameConfig config = SdkManager.getConfig();
        if (config != null && !TextUtils.isEmpty(config.appChannel)) {
            params.add(new StringParam("app_channel", config.appChannel));
        }
        return params;
    }

    private static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    public T parse(Context context, HttpClient.HttpResponse response) throws RequestException {
        JSONObject json;
        try {
            json = new JSONObject(response.content);
        } catch (JSONException e) {
            throw new RequestException(new ErrorInfo());
        }
        if (response.code < 200 || response.code >= 300) {
            int code = json.optInt("code", response.code);
            ArrayList<Integer> boundTypes = new ArrayList<>();
            JSONArray types = json.optJSONArray("bound_account_types");
            for (int i = 0; types != null && i < types.length(); i++) {
                boundTypes.add(types.optInt(i));
            }
            String reason = getString(json, "reason");
            throw new SdkException(code, new ErrorInfo(code, reason,
                    TextUtils.isEmpty(reason) ? AlertMode.NO_ALERTER : AlertMode.DIALOG, null, boundTypes));
        }
        try {
            return (T) parseResponse(context, json);
        } catch (JSONException e) {
            throw new RequestException(new ErrorInfo());
        }
    }

    /** The string at key, or null when it or the object is missing. */
    protected static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    protected static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    protected static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    protected static boolean optJsonBoolean(JSONObject json, String key, boolean fallback) {
        return json == null ? fallback : json.optBoolean(key, fallback);
    }

    protected static int optJsonInt(JSONObject json, String key, int fallback) {
        return json == null ? fallback : json.optInt(key, fallback);
    }
}
