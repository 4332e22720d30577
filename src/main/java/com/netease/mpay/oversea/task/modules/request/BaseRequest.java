/*
 * Builds the request parts shared by the SDK's request types: form-encoded headers with a user
 * agent made from the app's package, version code and device, a base list of query parameters for
 * game, client, locale, region and time zone, and a URL formed from a global base URL plus the
 * inherited suffix. Package details come from one cached AppInfo, which the header and query
 * builders both read.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.config.AppGlobals;
import com.netease.mpay.oversea.config.LocaleConfig;
import com.netease.mpay.oversea.identity.ClientIdProvider;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseRequest<Response> extends Request<Response> {

    public BaseRequest(int method, String senseName) {
        super(method, senseName);
    }


    @Override
    public HashMap<String, String> createHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept-Language", getLocale());

        try {
            String deviceModel = Build.MODEL;
            String sdk = String.valueOf(Build.VERSION.SDK_INT);
            // Both calls return the same cached instance. If the package lookup failed, both
            // fields are empty, so the name is just "/".
            String name = AppInfo.getInstance(context).packageName
                    + "/" + AppInfo.getInstance(context).versionCode;

            headers.put(
                    "User-agent",
                    name
                            + " " + "NeteaseMobileGame" + "/" + "a1.11.0"
                            + " " + "(" + (deviceModel.length() > 50 ? deviceModel.substring(0, 50) : deviceModel) + ";" + sdk + ")");
        } catch (Exception e) {
            // Any exception while building the full agent leaves this shorter value without
            // package or device details.
            headers.put("User-agent", "NeteaseMobileGame" + "/" + "a1.11.0");
        }

        return headers;
    }

    @Override
    public ArrayList<NameValuePair> createQueryDatas(Context context, String gameId) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("game_id", gameId));
        list.add(new BasicNameValuePair("cp", "a"));
        list.add(new BasicNameValuePair("cv", "1.11.0"));

        // This is an empty string when the package lookup failed, so "gv" is left out rather than
        // sent blank.
        String gameVer = AppInfo.getInstance(context).versionCode;
        if (!TextUtils.isEmpty(gameVer)) {
            list.add(new BasicNameValuePair("gv", gameVer));
        }

        String tz = Utils.getTimeZone();
        if (!TextUtils.isEmpty(tz)) {
            list.add(new BasicNameValuePair("time_zone", tz));
        }

        // The offset, language and region are added with no emptiness check, unlike the optional
        // fields above.
        list.add(new BasicNameValuePair("time_offset", Utils.getTimeOffset()));
        list.add(new BasicNameValuePair("lang", LocaleConfig.getLanguage()));
        list.add(new BasicNameValuePair("region", AppGlobals.getRegion()));
        if (!TextUtils.isEmpty(AppGlobals.appChannel)) {
            list.add(new BasicNameValuePair("app_channel", AppGlobals.appChannel));
        }
        String ci;
        // The global client id is preferred. The provider is asked only when the global id is null
        // or empty.
        if (TextUtils.isEmpty(AppGlobals.clientId)) {
            ci = ClientIdProvider.getClientId(context);
        } else {
            ci = AppGlobals.clientId;
        }
        list.add(new BasicNameValuePair("ci", ci));

        return list;
    }

    @Override
    public String getURL() {
        // The suffix is appended directly with no separator, so any slash must already be in the
        // base URL or the suffix.
        return AppGlobals.baseUrl + apiSuffix;
    }

    public enum Scene {
        BIND_USER, LOGIN, QUERY, SWITCH_ACCOUNT, DYNAMIC_WEB, INHERIT_LOGIN, REFRESH;

        /**
         * DYNAMIC_WEB and INHERIT_LOGIN have no case, so they fall to the default branch and
         * return null.
         */
        String getValue() {
            String scene = null;
            switch (this) {
                case BIND_USER:
                    scene = "bind_user";
                    break;
                case LOGIN:
                    scene = "login";
                    break;
                case QUERY:
                    scene = "query";
                    break;
                case SWITCH_ACCOUNT:
                    scene = "switch_account";
                    break;
                case REFRESH:
                    scene = "refresh";
                    break;
                default:
                    scene = null;
                    break;
            }
            return scene;
        }
    }

    protected static class AppInfo {
        String packageName;
        String versionCode;
        String versionName;

        /**
         * One instance is shared by every request. It is built on the first call and never
         * refreshed.
         */
        static AppInfo instance;

        static AppInfo getInstance(Context appContext) {
            // The null check and creation happen under a lock on the passed context, so concurrent
            // first calls with the same context create only one instance.
            synchronized (appContext) {
                if (instance == null) {
                    instance = new AppInfo(appContext);
                }
            }
            return instance;
        }


        AppInfo(Context appContext) {
            PackageInfo packageInfo;
            try {
                packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                        0);
                packageName = packageInfo.packageName;
                versionCode = String.valueOf(packageInfo.versionCode);
                versionName = String.valueOf(packageInfo.versionName);
            } catch (Exception e) {
                Logging.logStackTrace(e);
                packageName = "";
                versionCode = "";
                versionName = "";
            }
        }
    }
}
