/*
 * Receives a load's outcome: data on success, or a code and an ErrorInfo.
 */
package com.netease.mpay.oversea.login2;

public interface Callback2<Data> {
    public void onSuccess(Data data);

    public void onError(int code, ErrorInfo error);
}
