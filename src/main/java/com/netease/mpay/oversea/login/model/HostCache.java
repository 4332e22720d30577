/*
 * Serialises one host entry as a MapCodec string map: host "0", expiry "1", game id "2", version
 * "3", default host "4". HostConfig stores a list of these. The expiry is written as a decimal
 * string and read back with a fallback to the current time.
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.login.MapCodec;

import java.util.HashMap;

public class HostCache {
    public String host;
    /**
     * Set to System.currentTimeMillis() when the stored value is unusable, so it is read on that
     * same millisecond clock.
     */
    public long expireAt = 0;
    public String gameId;
    public String version;
    public String defaultHost;

    /**
     * Returns null only when checkMap throws ClassCastException. An empty map still yields an
     * entry, with null strings and the expiry set to now.
     */
    public static HostCache parse(byte[] bytes) {
        HashMap<String, String> map;
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> localMap = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
            map = localMap;
        } catch (ClassCastException e) {
            return null;
        }

        HostCache hostCache = new HostCache();

        hostCache.host = map.remove("0");
        hostCache.gameId = map.remove("2");
        hostCache.version = map.remove("3");
        hostCache.defaultHost = map.remove("4");

        // A missing or non-numeric value, for example "soon", gives the time of parsing rather
        // than 0.
        String expireAt = map.remove("1");
        if (!TextUtils.isEmpty(expireAt)) {
            try {
                hostCache.expireAt = Long.valueOf(expireAt);
            } catch (NumberFormatException ignore) {
                hostCache.expireAt = System.currentTimeMillis();
            }
        } else {
            hostCache.expireAt = System.currentTimeMillis();
        }
        return hostCache;
    }

    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("0", host);
        map.put("1", "" + expireAt);
        map.put("2", gameId);
        map.put("3", version);
        map.put("4", defaultHost);
        return MapCodec.serialize(map);
    }
}
