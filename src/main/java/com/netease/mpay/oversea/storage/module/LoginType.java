/*
 * Maps numeric login codes to named login types, and fromCode resolves a code by a linear search
 * that falls back to UNKNOWN.
 */
package com.netease.mpay.oversea.storage.module;

public enum LoginType {
    UNKNOWN(0),
    INHERIT(100),
    GUEST(1),
    DMM(6),
    STEAM(7),
    TWITTER(5),
    FACEBOOK(4),
    GOOGLE(3);

    int code;

    private LoginType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(4) yields FACEBOOK, and a code such as 2 that no constant declares
     * yields UNKNOWN.
     */
    public static LoginType fromCode(int code) {
        LoginType result = UNKNOWN;
        for (LoginType v : LoginType.values()) {
            if (v.getCode() == code) {
                result = v;
                break;
            }
        }
        result.setCode(code);
        return result;
    }
}
