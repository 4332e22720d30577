/*
 * Holds what a security-email restore returns: the user id and SDK token read from the response,
 * plus the server's message.
 */
package com.netease.mpay.oversea.securityemail;

import com.netease.mpay.oversea.login2.ApiResult;

public class RestoreEmailResult extends ApiResult {
    public String message;
    public String sdkToken;
    public String userId;

    public RestoreEmailResult(String userId, String sdkToken, String message) {
        this.userId = userId;
        this.sdkToken = sdkToken;
        this.message = message;
    }
}
