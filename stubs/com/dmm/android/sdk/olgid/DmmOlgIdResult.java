/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here): an OLG ID answer, whose
 * body is the token the game server checks.
 */
package com.dmm.android.sdk.olgid;

import org.json.JSONObject;

public final class DmmOlgIdResult {
    public enum ErrorKind { RequireLogin, AccessTokenExpired, NotPublishedIntSession, CheckUserError, OlgIdValidityError }

    private final JSONObject body;
    private final ErrorKind errorKind;

    DmmOlgIdResult(JSONObject body, ErrorKind errorKind) {
        this.body = body;
        this.errorKind = errorKind;
    }

    public boolean isSuccess() {
        return errorKind == null;
    }

    public JSONObject getCallbackResponseBody() {
        return body;
    }

    public ErrorKind getErrorKind() {
        return errorKind;
    }

    public int getErrorCode() {
        return errorKind == null ? 0 : 1000 + errorKind.ordinal();
    }
}
