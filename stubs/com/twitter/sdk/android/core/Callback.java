/*
 * Stand-in for Twitter Kit 3 (a sign-in service that is not here): receives a call's answer.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
