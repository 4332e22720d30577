package com.netease.mpay.oversea.login.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.mpay.oversea.login.crypto.CryptoUtil;

/**
 * Ids bound to this device: the same on every start, so records encrypted under them read back.
 */
public class DeviceIds {
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "unknown" : androidId;
    }

    public static String getId(Context context, String key) {
        return CryptoUtil.toHex(CryptoUtil.digest((getDeviceId(context) + ":" + key).getBytes()));
    }
}
