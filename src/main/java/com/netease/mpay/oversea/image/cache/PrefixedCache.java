/*
 * Passes the base name and a fixed prefix to PrefsCodec, and derives cipherKey from a device id
 * looked up by that same base name.
 */
package com.netease.mpay.oversea.image.cache;

import android.content.Context;

import com.netease.mpay.oversea.login.device.DeviceIds;

public class PrefixedCache extends PrefsCodec {

    protected final String cipherKey;

    protected PrefixedCache(Context context, String prefsFileBaseName) {
        super(context, prefsFileBaseName, "com.netease.mpay.");
        cipherKey = DeviceIds.getId(context, prefsFileBaseName);
    }

}
