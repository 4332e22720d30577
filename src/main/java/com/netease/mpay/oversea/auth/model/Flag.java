/*
 * Result model carrying a single on/off value returned by a request.
 */
package com.netease.mpay.oversea.auth.model;

import com.netease.mpay.oversea.login2.ApiResult;

public class Flag extends ApiResult {
    public boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
