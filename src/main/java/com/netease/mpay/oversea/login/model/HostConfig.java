/*
 * Packs a list of HostCache entries in two layers. Each entry is serialised, the list of byte
 * arrays is serialised by MapCodec and encoded to a string by CryptoUtil, and that string is
 * stored under key "0" of a string map that is serialised again. fromBytes undoes the layers in
 * reverse order and returns null if any outer layer fails.
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.login.MapCodec;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HostConfig {
    public ArrayList<HostCache> hosts = new ArrayList<HostCache>();

    public static HostConfig fromBytes(byte[] bytes) {
        HashMap<String, String> map;
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> localMap = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
            map = localMap;
        } catch (Exception e) {
            return null;
        }

        if (map == null || map.isEmpty()) {
            return null;
        }

        // A missing or empty payload gives null rather than an empty config.
        String dataStr = map.remove("0");
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        }
        ArrayList<byte[]> baList;
        try {
            @SuppressWarnings("unchecked")
            ArrayList<byte[]> localList = MapCodec.checkedList((ArrayList) MapCodec.deserialize(CryptoUtil.decode(dataStr)), byte[].class);
            baList = localList;
        } catch (Exception e) {
            return null;
        }

        HostConfig hostConfig = new HostConfig();
        if (baList != null) {
            for (byte[] ba : baList) {
                // Entries that HostCache.parse rejects are skipped, so one bad entry does not
                // discard the others.
                HostCache hostCache = HostCache.parse(ba);
                if (hostCache != null)
                    hostConfig.hosts.add(hostCache);
            }
        }

        return hostConfig;
    }

    /**
     * With no hosts it still writes key "0", holding an encoded empty list.
     */
    public byte[] toBytes() {
        ArrayList<byte[]> baList = new ArrayList<byte[]>();

        if (hosts != null) {
            for (HostCache hostCache : hosts) {
                baList.add(hostCache.toBytes());
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("0", CryptoUtil.encode(MapCodec.serialize(baList)));

        return MapCodec.serialize(map);
    }


}
