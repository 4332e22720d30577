/*
 * Stand-in for Google Play services 15 (a sign-in service that is not here): a result that is
 * always ready, since the stand-in answers at once.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
