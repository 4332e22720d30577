/*
 * Codec backed by a private SharedPreferences store named from a prefix plus the encoded digest of
 * the key. encrypt and decrypt pass the data straight to CipherUtil under the given key, with no
 * padding or digest.
 */
package com.netease.mpay.oversea.image.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.login.crypto.CipherUtil;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

public abstract class PrefsCodec extends BaseCodec {
    protected SharedPreferences prefs;

    protected PrefsCodec(Context context, String key, String prefix) {
        super(key);
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(prefsName(key, prefix), 0);
    }

    protected static String prefsName(String key, String prefix) {
        return prefix + CryptoUtil.encode(CryptoUtil.digest(key.getBytes()));
    }

    @Override
    protected byte[] decrypt(String key, byte[] data) {
        return CipherUtil.decrypt(data, key);
    }

    @Override
    protected byte[] encrypt(String key, byte[] data) {
        return CipherUtil.encrypt(data, key);
    }
}
