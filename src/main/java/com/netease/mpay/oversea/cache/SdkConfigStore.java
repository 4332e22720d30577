/*
 * Stores the SDK state config as an encrypted, encoded string in preferences under "sdk_config",
 * returning a default state whenever none can be read.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.image.cache.PrefixedCache;
import com.netease.mpay.oversea.login.model.LoginState;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

public class SdkConfigStore extends PrefixedCache {

    public SdkConfigStore(Context context, String appKey) {
        super(context, appKey);
    }

    /**
     * Checks the stored string directly from preferences without creating a store instance.
     */
    public static boolean isConfigMissing(Context context, String appKey) {
        final SharedPreferences prefs = context.getSharedPreferences(prefsName(appKey, "com.netease.mpay."), Context.MODE_PRIVATE);
        return TextUtils.isEmpty(prefs.getString("sdk_config", ""));
    }

    @NonNull
    private LoginState readSdkConfig(String data) {
        final byte[] bytes = CryptoUtil.decode(data);
        if (bytes == null) {
            return new LoginState();
        }

        final byte[] decrypted = decrypt(cipherKey, bytes);
        if (decrypted != null) {
            return LoginState.parse(decrypted);
        }
        return new LoginState();
    }

    @NonNull
    public LoginState getConfig() {
        // When guests are hidden, a default state is returned without reading storage.
        if (SdkManager.getSettings().hiddenGuest) {
            return new LoginState();
        }

        final String data = prefs.getString("sdk_config", "");

        if (TextUtils.isEmpty(data)) {
            return new LoginState();
        } else {
            return readSdkConfig(data);
        }
    }

    /**
     * Serializes, encrypts and encodes the state, then writes version 1 with it asynchronously via
     * apply.
     */
    public void saveConfig(LoginState info) {
        final byte[] bytes = info.serialize();
        final byte[] extBytes = encrypt(cipherKey, bytes);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("sdk_config", CryptoUtil.encode(extBytes));
        editor.apply();
    }
}
