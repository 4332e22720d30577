/*
 * Stand-in for Twitter Kit 3 (a sign-in service that is not here): a call's answer.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
