/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here): answer of publishing an
 * internal session.
 */
package com.dmm.android.sdk.olgid;

public interface DmmOlgIdAccessTokenCallback {
    enum Kind { PublishInternalSession }

    enum ErrorKind { REQUIRE_LOGIN, ACCESS_TOKEN_EXPIRED }

    void onSuccess(DmmOlgId api, Kind kind);

    void onFailure(DmmOlgId api, Kind kind, ErrorKind errorKind);

    void onApiFailure(DmmOlgId api, Kind kind, String code, String message);
}
