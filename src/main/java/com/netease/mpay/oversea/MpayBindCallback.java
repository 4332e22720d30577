package com.netease.mpay.oversea;

/** What a bind of a third-party account to the logged-in user ends in. */
public interface MpayBindCallback {
    void onBindSuccess(User user);

    /** The codes of MpayLoginCallback; 1004 when the user closed the page, 1007 for a type that can't be bound. */
    void onFailure(int errorCode, String errorMsg);

    void onUserLogout();
}
