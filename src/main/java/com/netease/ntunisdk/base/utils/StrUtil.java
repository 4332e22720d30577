package com.netease.ntunisdk.base.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON, map and query-string conversions of the SDK. */
public class StrUtil {
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/]+={0,2}$");
    private static String sKey;

    /** A JSON object as a map; nested objects become maps and arrays become lists. */
    public static Map<String, Object> jsonToMapList(String json) throws JSONException {
        return toMap(new JSONObject(json), new HashMap<String, Object>());
    }

    /** A JSON object as sorted maps, nested objects included; numbers stay Integer where they fit. */
    public static Map<String, Object> jsonToMapSet(String json) throws JSONException {
        return toMap(new JSONObject(json), new TreeMap<String, Object>());
    }

    private static Map<String, Object> toMap(JSONObject json, Map<String, Object> map) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key), map instanceof TreeMap));
        }
        return map;
    }

    private static Object toValue(Object value, boolean sorted) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            return toMap(json, sorted ? new TreeMap<String, Object>() : new HashMap<String, Object>());
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i), sorted));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static JSONObject mapToJson(Map<String, ?> map) {
        return new JSONObject(map);
    }

    public static JSONObject mapStrToJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    /** "k1=v1&k2=v2", in key order when sorted, with URL-encoded values when encoded. */
    public static String createLinkString(Map<String, String> params, boolean sort, boolean encode) {
        List<String> keys = new ArrayList<String>(params.keySet());
        if (sort) {
            Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key) == null ? "" : params.get(key);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always there
                }
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }

    public static boolean isBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String s = str.replaceAll("\\s", "");
        return s.length() % 4 == 0 && BASE64.matcher(s).matches();
    }

    /** The key of the game's server (UNISDK_SERVER_KEY) that the config's values belong to. */
    public static void setKey(String key) {
        sKey = key;
    }

    /** A config value as the SDK uses it: values are taken as they stand, nothing is decoded here. */
    public static String validate(String value) {
        return value;
    }
}
