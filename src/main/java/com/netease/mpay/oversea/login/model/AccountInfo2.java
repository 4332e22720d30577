/*
 * Encodes a stored local account through MapCodec as a string map with its own key layout: gameId
 * "0", account "1", type "2", minor status "3", age status "4". It is not AccountInfo's layout.
 * Unlike AccountInfo it keeps no extras, so fromBytes drops unknown keys. Fields missing from the
 * bytes end up as null strings or as the defaults set on the fields.
 */
package com.netease.mpay.oversea.login.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.login.MapCodec;

import java.util.HashMap;

public final class AccountInfo2 {

    public String gameId;
    public String account;

    /**
     * Same defaults that fromBytes falls back to; hasMinorStatus treats 102 as "not set".
     */
    public int minorStatus = 102;
    public int ageStatus = 2;

    public int accountType = 0;

    /**
     * Used only by fromBytes, which fills the fields one at a time after the map has passed its
     * checks.
     */
    private AccountInfo2() {
    }

    public AccountInfo2(@NonNull String gameId, @NonNull String account, int accountType, int minorStatus, int ageStatus) {
        this.gameId = gameId;
        this.account = account;

        this.accountType = accountType;
        this.minorStatus = minorStatus;
        this.ageStatus = ageStatus;
    }

    /**
     * Returns null when the decoded map is null or empty, or when checkMap throws
     * ClassCastException. A missing type becomes 0, and a missing or non-numeric status keeps 102
     * or 2.
     */
    public static AccountInfo2 fromBytes(byte[] bytes) {
        AccountInfo2 accountInfo2 = null;

        HashMap<String, String> map;
        String typeStr;
        String ageStatusStr, minorStatusStr;
        int minorStatus = 102;
        int ageStatus = 2;
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> localMap = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
            map = localMap;

            if (map == null || map.isEmpty()) {
                return null;
            }

            accountInfo2 = new AccountInfo2();

            typeStr = map.remove("2");

            if (!TextUtils.isEmpty(typeStr)) {
                accountInfo2.accountType = Integer.valueOf(typeStr);
            } else {
                accountInfo2.accountType = 0;
            }

            // Keys "3" and "4" hold the two statuses; in AccountInfo the same keys hold account
            // and guest.
            ageStatusStr = map.remove("4");

            minorStatusStr = map.remove("3");

            if (!TextUtils.isEmpty(minorStatusStr)) {
                try {
                    minorStatus = Integer.parseInt(minorStatusStr);
                } catch (Exception ignore) {
                }
            }
            if (!TextUtils.isEmpty(ageStatusStr)) {
                try {
                    ageStatus = Integer.parseInt(ageStatusStr);
                } catch (Exception ignore) {
                }
            }

            // Either may stay null when its key is absent; isValid only looks at account.
            accountInfo2.account = map.remove("1");
            accountInfo2.gameId = map.remove("0");
            accountInfo2.minorStatus = minorStatus;
            accountInfo2.ageStatus = ageStatus;
        } catch (ClassCastException e) {
            return null;
        }

        return accountInfo2;
    }

    /**
     * Writes all five keys unconditionally, so toBytes then fromBytes returns the same field
     * values.
     */
    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("1", account);
        map.put("2", Integer.toString(accountType));
        map.put("0", gameId);
        map.put("3", Integer.toString(minorStatus));
        map.put("4", Integer.toString(ageStatus));

        return MapCodec.serialize(map);
    }

    /**
     * False for a null or empty account, for example when fromBytes read a map with no key "1".
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(account);
    }

    /**
     * True only when the value differs from the 102 default, either as stored in the bytes or as
     * passed to the constructor.
     */
    public boolean hasMinorStatus() {
        return minorStatus != 102;
    }

    /**
     * Omits gameId; the text has the form
     * LocalAccount:{account:x,type:n,minorStatus:n,ageStatus:n} followed by a newline.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("LocalAccount:");
        builder.append("{account:").append(account).append(",type:").append(accountType)
                .append(",minorStatus:").append(minorStatus)
                .append(",ageStatus:").append(ageStatus)
                .append("}\n");

        return builder.toString();
    }
}
