/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): a two-value callback.
 */
package com.linecorp.trident.android.binding;

public interface CallBackListener2<A, B> {
    void onCallback(A first, B second);
}
