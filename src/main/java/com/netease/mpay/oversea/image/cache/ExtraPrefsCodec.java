/*
 * Preferences codec whose store name uses its own prefix, and which can also keep a device id
 * looked up for the key.
 */
package com.netease.mpay.oversea.image.cache;

import android.content.Context;

import com.netease.mpay.oversea.login.device.DeviceIds;

public class ExtraPrefsCodec extends PrefsCodec {
    protected final String extra;

    protected ExtraPrefsCodec(Context context, String key, boolean withExtra) {
        super(context, key, "com.netease.mpay.extra.");
        // The extra value stays null unless withExtra is set, so code that reads it must handle
        // null.
        this.extra = withExtra ? DeviceIds.getId(context, key) : null;
    }
}
