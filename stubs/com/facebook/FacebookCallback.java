/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in and sharing service that is not here):
 * the answer of a login or share page.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
