/*
 * Status request bound to "/api/minors/send_email", with only the base parameters.
 */
package com.netease.mpay.oversea.minor.api;

public class SendEmailRequest extends MinorStatusRequest {
    public SendEmailRequest(String deviceId, String userId, String token) {
        super(1, "/api/minors/send_email", deviceId, userId, token);
    }

}
