package com.netease.ntunisdk.base.utils;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

/** The Google advertising id, from Play services' AdvertisingIdClient when the app ships it. */
public class GaidUtils {
    private static final String TAG = "UniSDK GaidUtils";
    private static volatile String sGaid = "";

    public interface Callback {
        void done(String gaid);
    }

    /** The id read so far ("" at first); a fresh read in the background hands it to the callback. */
    public static String getCachedGaid(final Callback callback) {
        final Context ctx = SdkMgr.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, ctx);
                    sGaid = (String) info.getClass().getMethod("getId").invoke(info);
                    callback.done(sGaid);
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "no advertising id: " + e);
                }
            }
        }).start();
        return sGaid;
    }
}
