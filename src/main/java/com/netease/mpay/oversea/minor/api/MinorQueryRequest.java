/*
 * Status request bound to "/api/minors/query", with no parameters beyond its base class's.
 */
package com.netease.mpay.oversea.minor.api;

public class MinorQueryRequest extends MinorStatusRequest{

    public MinorQueryRequest(String deviceId, String userId, String token) {
        super(0, "/api/minors/query", deviceId, userId, token);
    }

}
