/*
 * Preference codec opened for the given key with its flag set to true.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;

import com.netease.mpay.oversea.image.cache.ExtraPrefsCodec;

public class PersistentLoginStore extends ExtraPrefsCodec {

    public PersistentLoginStore(final Context context, final String key) {
        super(context, key, true);
    }
}
