/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here): answer of an OLG ID request.
 */
package com.dmm.android.sdk.olgid;

public interface DmmGetOlgIdCallback {
    void onCancel(DmmOlgId api);

    void onSuccess(DmmOlgId api, DmmOlgIdResult result);

    void onFailure(DmmOlgId api, DmmGetOlgIdProgress progress, DmmOlgIdResult result);
}
