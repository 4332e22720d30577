package com.netease.mpay.oversea;

/**
 * Answers whether a third-party sign-in of the logged-in user is still valid: 300 valid; 301 not
 * logged in or no longer valid, 302 not bound, 303 another account, 304 not supported.
 */
public interface CheckApiAuthCallback {
    void isAuthValid(int code, boolean valid);
}
