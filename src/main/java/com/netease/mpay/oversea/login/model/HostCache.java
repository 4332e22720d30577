package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.service.MapCodec;

import java.util.HashMap;

public class HostCache {
    public String token;
    public long timestamp = 0;
    public String accountId;
    public String extra;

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

        hostCache.token = map.remove("0");
        hostCache.accountId = map.remove("2");
        hostCache.extra = map.remove("3");

        String timestamp = map.remove("1");
        if (!TextUtils.isEmpty(timestamp)) {
            try {
                hostCache.timestamp = Long.valueOf(timestamp);
            } catch (NumberFormatException ignore) {
                hostCache.timestamp = System.currentTimeMillis();
            }
        } else {
            hostCache.timestamp = System.currentTimeMillis();
        }
        return hostCache;
    }

    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("0", token);
        map.put("1", "" + timestamp);
        map.put("2", accountId);
        map.put("3", extra);
        return MapCodec.serialize(map);
    }
}
