package com.netease.advertSdk.base;

import android.os.Bundle;

import com.netease.ntunisdk.base.utils.StrUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The event values of the ad SDKs: JSON objects as maps and bundles, and back as text. */
public class JsonUtils {

	public static boolean isJson(String text) {
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException | NullPointerException e) {
			return false;
		}
	}

	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		return StrUtil.jsonToMapList(json.toString());
	}

	/** Numbers become doubles (FB_VALUE2SUM is read so), everything else text. */
	public static Bundle jsonStringToBundle(String text) {
		Bundle bundle = new Bundle();
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				if (value instanceof Number) {
					bundle.putDouble(key, ((Number) value).doubleValue());
				} else {
					bundle.putString(key, String.valueOf(value));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	public static Map<String, Object> bundle2Map(Bundle bundle) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : bundle.keySet()) {
			map.put(key, bundle.get(key));
		}
		return map;
	}

	public static Map<String, String> obj2str(Map<String, Object> map) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			result.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return result;
	}
}
