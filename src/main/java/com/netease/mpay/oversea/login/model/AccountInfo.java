/*
 * Converts an account record to and from bytes through MapCodec, keeping each field as a string
 * under a short numeric key. parse decodes the map and removes every known key from it. Whatever
 * is left becomes extras, and serialize writes extras back first. Keys this class does not know
 * therefore survive a read and write round trip, while the known fields overwrite any extras entry
 * with the same key.
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.login.MapCodec;

import java.util.HashMap;

public class AccountInfo {

    public String gameId;
    public String uid;
    public String account;

    public LoginType accountType;
    public boolean guest;
    public int minorStatus;
    public int ageStatus;

    /**
     * Unrecognised keys left over from parse, written back by serialize; the constructor starts it
     * empty so serialize has nothing extra to copy.
     */
    public HashMap<String, String> extras;

    public AccountInfo(String gameId, String uid, String account, int minorStatus, int ageStatus, LoginType loginType, boolean guest) {
        this.gameId = gameId;
        this.uid = uid;
        this.accountType = loginType;
        this.guest = guest;
        this.minorStatus = minorStatus;
        this.ageStatus = ageStatus;
        this.account = account;

        this.extras = new HashMap<>();
    }

    /**
     * Returns null when checkMap rejects the decoded object with a ClassCastException, or when the
     * map is null or empty. Number fields that are missing or malformed fall back to defaults
     * instead of failing, so a partial record still parses.
     */
    public static AccountInfo parse(byte[] bytes) {
        HashMap<String, String> map;
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> localMap = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
            map = localMap;
        } catch (ClassCastException e) {
            return null;
        }

        if (map == null || map.isEmpty()) {
            return null;
        }

        // Any non-empty value other than "0" means guest: "1" gives true, "0" gives false, and a
        // missing key gives false.
        String guestStr = map.remove("5");
        boolean guest = false;
        if (!TextUtils.isEmpty(guestStr)) {
            guest = !guestStr.equals("0");
        }

        // Stays UNKNOWN when key "2" is missing or not an integer; a code that does parse is
        // passed to LoginType.fromCode.
        LoginType loginType = LoginType.UNKNOWN;
        String loginTypeStr = map.remove("2");
        String minorStatusStr = map.remove("6");
        String ageStatusStr = map.remove("7");

        if (!TextUtils.isEmpty(loginTypeStr)) {
            try {
                int loginTypeCode = Integer.parseInt(loginTypeStr);
                loginType = LoginType.fromCode(loginTypeCode);
            } catch (Exception e) {// ignore
            }
        }
        // Fallback when key "6" is absent or unparsable, for example "abc" leaves 102; ageStatus
        // below works the same way with 2.
        int minorStatus = 102;

        if (!TextUtils.isEmpty(minorStatusStr)) {
            try {
                minorStatus = Integer.parseInt(minorStatusStr);
            } catch (Exception e) {
                //ignore
            }
        }

        int ageStatus = 2;

        if(!TextUtils.isEmpty(ageStatusStr)){
            try {
                ageStatus = Integer.parseInt(ageStatusStr);
            } catch (Exception e) {
                //ignore
            }
        }

        // These removes must come before extras is assigned, so that the map stored as extras
        // holds only keys this class does not read.
        AccountInfo accountInfo = new AccountInfo(map.remove("4"), map.remove("1"), map.remove("3"), minorStatus, ageStatus, loginType, guest);

        accountInfo.extras = map;

        return accountInfo;
    }

    /**
     * Puts extras first and the known fields after them, so a stale extras entry under "1" to "7"
     * cannot replace a real field.
     */
    public byte[] serialize() {
        HashMap<String, String> map = new HashMap<String, String>();

        if (extras != null) {
            map.putAll(extras);
        }

        map.put("4", gameId);
        map.put("1", uid);
        map.put("3", account);
        map.put("2", String.valueOf(accountType.getCode()));
        // Stored as "1" or "0", which parse reads back as true or false.
        map.put("5", guest ? "1" : "0");
        map.put("7", "" + ageStatus);
        map.put("6", "" + minorStatus);

        return MapCodec.serialize(map);
    }
}
