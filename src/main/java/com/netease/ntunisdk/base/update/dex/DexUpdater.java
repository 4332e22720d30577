package com.netease.ntunisdk.base.update.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.UniSp;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dex patches of the SDK: asks the version service (the UNISDK_UNIPATCH_CHECK_URL property) about
 * the SDK base, each channel and the extras, and has UniBaseUpdater download, verify and preload
 * what it offers, in the background.
 */
public class DexUpdater {
    private static final String TAG = "UniSDK DexUpdater";
    private static final String SP_NAME = "unisdk_dynamic_info";
    private static final String BASE_VERSION = "1.0";

    /** Records what the version service filters on (game, package, app version, channel versions), then checks. */
    public static void update(Context ctx, String gameId, Map<String, String> channelVersions) {
        UniSp.setSpString(SP_NAME, "game_id", gameId, false);
        UniSp.setSpString(SP_NAME, "channel", TextUtils.join(";", channelVersions.keySet()), false);
        for (Map.Entry<String, String> entry : channelVersions.entrySet()) {
            UniSp.setSpString(SP_NAME, entry.getKey(), "unisdk_ver", entry.getValue(), false);
        }
        UniSp.setSpString(SP_NAME, "unibase_ver", BASE_VERSION, false);
        UniSp.setSpString(SP_NAME, "package_name", ctx.getPackageName(), false);
        try {
            UniSp.setSpInt(SP_NAME, "app_ver",
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode, false);
        } catch (PackageManager.NameNotFoundException e) {
            UniSdkUtils.w(TAG, "no package info: " + e.getMessage());
        }
        UniSp.setSpString(SP_NAME, "dex_cache_path", ctx.getDir("unisdk_dex_cache", Context.MODE_PRIVATE).getPath(), true);
        final File dir = ctx.getDir("unisdk_dex", Context.MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.i(TAG, "patches downloaded: " + UniBaseUpdater.checkAndDownload(dir));
            }
        }).start();
    }

    /** What the version service offers for the channel ("base", "extras" or a channel) at this version. */
    static JSONObject reqUniVersion(String channel, String version) throws JSONException {
        String url = Uri.parse(getUrl()).buildUpon()
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("version", version)
                .appendQueryParameter("game_id", UniSp.getSpString(SP_NAME, "game_id", ""))
                .build().toString();
        String resp = NetUtil.doGet(url);
        if (resp == null) {
            throw new JSONException("no answer from " + url);
        }
        return new JSONObject(resp);
    }

    /** The version service, which is also the base of relative download URLs. */
    static String getUrl() {
        return SdkMgr.getInst().getPropStr("UNISDK_UNIPATCH_CHECK_URL");
    }
}
