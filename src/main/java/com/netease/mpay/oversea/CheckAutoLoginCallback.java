package com.netease.mpay.oversea;

/** Whether a user is stored that autoLogin() can log in again. */
public interface CheckAutoLoginCallback {
    void shouldAutoLogin(boolean shouldAutoLogin);
}
