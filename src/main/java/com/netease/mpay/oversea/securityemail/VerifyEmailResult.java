/*
 * Immutable result of a verify call: the server's numeric code, its message and the security email
 * it reports, all fixed at construction.
 */
package com.netease.mpay.oversea.securityemail;

import com.netease.mpay.oversea.login2.ApiResult;

public class VerifyEmailResult extends ApiResult {
    public final int code;
    public final String message;
    public final String securityEmail;

    public VerifyEmailResult(int code, String message, String securityEmail) {
        this.code = code;
        this.message = message;
        this.securityEmail = securityEmail;
    }
}
