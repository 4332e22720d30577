/*
 * Holds a device id, token and key, plus any unrecognised entries, as a MapCodec string map under
 * keys "0" to "2". fromBytes never returns null. On a ClassCastException, or a null or empty map,
 * it returns a new AuthInfo whose fields are all null.
 */
package com.netease.mpay.oversea.login.model;

import com.netease.mpay.oversea.login.MapCodec;

import java.util.HashMap;

public class AuthInfo {

    public String deviceId;
    public String token;
    public String key;

    /**
     * Null on instances from the fallback paths of fromBytes; toBytes skips it when null.
     */
    public HashMap<String, String> extras;

    public static AuthInfo fromBytes(byte[] bytes) {
        HashMap<String, String> map;
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> localMap = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
            map = localMap;
        } catch (ClassCastException e) {
            return new AuthInfo();
        }

        if (map == null || map.isEmpty()) {
            return new AuthInfo();
        }

        AuthInfo authInfo = new AuthInfo();
        authInfo.deviceId = map.remove("0");
        authInfo.token = map.remove("1");
        authInfo.key = map.remove("2");

        authInfo.extras = map;

        return authInfo;
    }

    /**
     * Extras are put after the known keys here, the reverse of AccountInfo. An extras entry under
     * "0", "1" or "2" therefore replaces that field in the output.
     */
    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("0", deviceId);
        map.put("1", token);
        map.put("2", key);
        if (extras != null) {
            map.putAll(extras);
        }

       return MapCodec.serialize(map);
    }
}
