/*
 * Immutable result model that pairs a name with a value, both set at construction.
 */
package com.netease.mpay.oversea.auth.model;

import com.netease.mpay.oversea.login2.ApiResult;

public class NamedValue extends ApiResult {
    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
