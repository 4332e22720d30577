/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): a call's answer; it holds no
 * data unless the call succeeded.
 */
package com.linecorp.linesdk;

public final class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;

    public LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public R getResponseData() {
        return responseData;
    }
}
