/*
 * Stores per-game host settings as a HostConfig list in preferences under "host", encoded to a
 * string without the encryption step the account and device stores apply. Reads decode the whole
 * list and fall back to an empty HostConfig on missing or unparsable data. Lookups match entries
 * by game id against the id SdkManager reports, and writes change the list and store it back
 * whole.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.image.cache.ExtraPrefsCodec;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.login.model.HostConfig;

public class HostCache extends ExtraPrefsCodec {

    /**
     * A failed decode or parse yields a new HostConfig, so callers receive an object rather than
     * null.
     */
    private HostConfig parseHost(String str) {
        byte[] data = CryptoUtil.decode(str);
        if (data == null) {
            return new HostConfig();
        } else {
            HostConfig cfg = HostConfig.fromBytes(data);
            return cfg == null ? new HostConfig() : cfg;
        }
    }

    private void saveHosts(HostConfig cfg) {
        if (cfg == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("host", CryptoUtil.encode(cfg.toBytes()));
        editor.apply();
    }

    private HostConfig loadHosts() {
        String hosts = prefs.getString("host", "");
        if (TextUtils.isEmpty(hosts)) {
            return new HostConfig();
        } else {
            return parseHost(hosts);
        }
    }

    public com.netease.mpay.oversea.login.model.HostCache getHostForGame() {
        HostConfig cfg = loadHosts();
        if (cfg == null) {
            cfg = new HostConfig();
        }
        // No stored hosts gives null, the same result as no entry for the current game.
        if (cfg.hosts.isEmpty()) {
            return null;
        }

        for (com.netease.mpay.oversea.login.model.HostCache g : cfg.hosts) {
            if (g.gameId.equals(SdkManager.getInstance().getGameId())) {
                return g;
            }
        }
        return null;
    }

    /**
     * Keeps one entry per gameId by removing the first match before appending; the break stops the
     * for-each loop right after the removal.
     */
    public void putHost(com.netease.mpay.oversea.login.model.HostCache host) {
        if (host == null) {
            return;
        }

        HostConfig cfg = loadHosts();
        if (cfg == null) {
            cfg = new HostConfig();
        }
        // replace any existing entry for the same game
        for (com.netease.mpay.oversea.login.model.HostCache g : cfg.hosts) {
            if (g.gameId.equals(host.gameId)) {
                cfg.hosts.remove(g);
                break;
            }
        }
        cfg.hosts.add(host);
        saveHosts(cfg);
    }

    public void removeHost() {
        HostConfig cfg = loadHosts();
        if (cfg == null) {
            cfg = new HostConfig();
        }
        for (com.netease.mpay.oversea.login.model.HostCache g : cfg.hosts) {
            if (g.gameId.equals(SdkManager.getInstance().getGameId())) {
                cfg.hosts.remove(g);
                break;
            }
        }
        // Saves even when no entry matched, rewriting the same list along with the version number.
        saveHosts(cfg);
    }

    public HostCache(Context context, String prefsName) {
        super(context, prefsName, false);
    }
}
