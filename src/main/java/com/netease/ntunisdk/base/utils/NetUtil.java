package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP requests of the SDK. */
public class NetUtil {
    private static final String TAG = "UniSDK NetUtil";
    static final int TIMEOUT = 15000;

    /** The body of a GET that answers 200, or null. */
    public static String doGet(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                UniSdkUtils.w(TAG, "doGet " + url + ": " + con.getResponseCode());
                return null;
            }
            return FileUtil.read(con.getInputStream(), "UTF-8");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "doGet " + url + ": " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
