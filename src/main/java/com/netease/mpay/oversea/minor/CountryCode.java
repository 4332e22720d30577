/*
 * Pairs a country's code with its display name.
 */
package com.netease.mpay.oversea.minor;

public class CountryCode {
    public String name;
    public String code;

    public CountryCode(String code, String name) {
        this.name = name;
        this.code = code;
    }
}
