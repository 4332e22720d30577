package com.netease.unisdk.gmbridge5.utils;

import android.net.Uri;

public class UriUtil {

    /**
     * 取url中名为key的参数（已解码），没有时返回null
     */
    public static String getQueryParameter(String url, String key) {
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
