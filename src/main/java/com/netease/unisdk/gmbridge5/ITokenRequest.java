/*
 * Host hook that GmBridge calls when it needs a token; the answer returns through
 * setGenTokenResponse.
 */
package com.netease.unisdk.gmbridge5;

public interface ITokenRequest {
    void doRequest();
}
