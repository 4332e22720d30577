/*
 * Lists the supported login channels, each with a numeric code, a bit flag used in LoginInfo's
 * loginAccounts bits, and a request path. Enum constants are shared, so setCode changes the code
 * for every holder of that constant; for UNKNOWN it also records each unrecognised code so
 * toIntArray can write the original codes back out.
 */
package com.netease.mpay.oversea.login.model;

import java.util.ArrayList;

public enum LoginType {
    UNKNOWN(0, 0, ""),
    INHERIT(100, 0, ""),
    GUEST(1, 0, "/api/users/login/guest"),
    WECHAT(14, 1024, "/api/users/login/v2/wechat"),
    NINTENDO(13, 512, "/api/users/login/v2/login_code/get_info"),
    PSN(11, 256, ""),
    DMM(6, 8, "/api/users/login/v2/dmm"),
    AMAZON(8, 32, "/api/users/login/v2/amazon"),
    STEAM(7, 16, ""),
    LINE(9, 64, "/api/users/login/v2/line"),
    LINE_GAME(10, 128, "/api/users/login/v2/line_v1"),
    TWITTER(5, 4, "/api/users/login/v2/twitter"),
    FACEBOOK(4, 2, "/api/users/login/v2/facebook"),
    VK(17, 2048, "/api/users/login/v2/vk"),
    GOOGLE(3, 1, "/api/users/login/v2/google"),
    MORE(999, 0, ""),
    TOKEN(998, 0, "/api/users/login/v2/sdk_token"),
    QUICK_LOGIN(997, 0, "");

    int code;
    /**
     * Holds the code given in the constructor, unaffected by later setCode calls.
     */
    int originalCode;

    ArrayList<Integer> extraCodes;
    /**
     * Zero for types that are never stored in the bit set.
     */
    int flag;
    public final String path;

    LoginType(int code, int flag, String path) {
        this.code = code;
        originalCode = code;
        this.flag = flag;
        this.path = path;
        extraCodes = new ArrayList<Integer>();
    }

    public int getCode() {
        return code;
    }

    public ArrayList<Integer> getExtraCodes() {
        return extraCodes;
    }

    public void setCode(int code) {
        this.code = code;
        // UNKNOWN remembers every unrecognised code it has stood for
        if (this == UNKNOWN) {
            for (int i = 0; i < extraCodes.size(); i++) {
                if (extraCodes.get(i).intValue() == code) {
                    return;
                }
            }
            extraCodes.add(Integer.valueOf(code));
        }
    }

    public void clearExtraCodes() {
        extraCodes.clear();
    }

    /**
     * Flag-0 types always return false, even for bits of 0.
     */
    public boolean isIncludedIn(int loginTypeBits) {
        if (flag != 0 && (loginTypeBits & flag) == flag) {
            return true;
        }
        return false;
    }

    public int getOriginalCode() {
        return originalCode;
    }

    /**
     * Matches against the current codes, so once UNKNOWN holds a code, later lookups of that code
     * also return UNKNOWN. Example: fromCode(42) returns UNKNOWN with code 42 and extraCodes [42].
     */
    public final static LoginType fromCode(int loginTypeCode) {
        LoginType[] loginTypes = LoginType.values();
        LoginType type = UNKNOWN;
        for (LoginType item : loginTypes) {
            if (item.getCode() == loginTypeCode) {
                type = item;
                break;
            }
        }
        type.setCode(loginTypeCode);
        return type;
    }

    /**
     * Each UNKNOWN entry expands into all recorded extra codes instead of its single code, e.g.
     * [GOOGLE, UNKNOWN] after fromCode(42) gives [3, 42]; null or empty input gives an empty
     * array.
     */
    public final static int[] toIntArray(ArrayList<LoginType> loginTypes) {
        if (null == loginTypes || loginTypes.isEmpty()) {
            return new int[0];
        }

        ArrayList<Integer> codes = new ArrayList<Integer>();

        for (final LoginType type : loginTypes) {
            if (type == UNKNOWN) {
                codes.addAll(type.getExtraCodes());
                continue;
            }
            codes.add(type.getCode());
        }

        final int[] result = new int[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            result[i] = codes.get(i);
        }
        return result;
    }

}
