/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): receives a call's answer.
 */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
