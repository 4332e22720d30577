/*
 * Holds the role map parsed by RolesRequest, keyed the same way as the server's role object.
 */
package com.netease.mpay.oversea.feedback.request;

import com.netease.mpay.oversea.login2.ApiResult;

import java.util.HashMap;
import java.util.Map;

public class RolesResult extends ApiResult {

    public Map<String, String> roles;

    public RolesResult(HashMap<String, String> rolesMap) {
        this.roles = rolesMap;
    }
}
