/*
 * Stand-in for Google Play services 15 (a sign-in service that is not here): receives a result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
