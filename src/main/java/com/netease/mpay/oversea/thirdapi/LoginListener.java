/*
 * Receives a provider's login outcome: a uid and token, or a LoginError.
 */
package com.netease.mpay.oversea.thirdapi;

public interface LoginListener {
    void onLoginSuccess(String uid, String token);

    void onLoginFailed(LoginError error);
}
