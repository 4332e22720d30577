package com.netease.ntunisdk.base.update.common;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports an updater event (a patch matched, downloaded, verified, …) to the patch log service, UNISDK_UNIPATCH_LOG_URL. */
public class LogReq {
    private static final String TAG = "UniSDK LogReq";

    public static void append(String spName, String event, String name, String url) {
        UniSdkUtils.i(TAG, event + ": " + name + " " + url);
        String logUrl = SdkMgr.getInst().getPropStr("UNISDK_UNIPATCH_LOG_URL");
        if (TextUtils.isEmpty(logUrl)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", UniSp.getSpString(spName, "game_id", ""));
            json.put("event", event);
            json.put("name", name);
            json.put("url", url);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).post(logUrl, json.toString(), false, null);
    }
}
