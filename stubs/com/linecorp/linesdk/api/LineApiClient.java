/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): answers from the login saved
 * for its channel; with none, the answers hold no data.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult saved = LineLoginApi.getSavedLogin(channelId);
        return saved == null ? new LineApiResponse<LineProfile>(LineApiResponseCode.INTERNAL_ERROR, null)
                : new LineApiResponse<>(LineApiResponseCode.SUCCESS, saved.getLineProfile());
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult saved = LineLoginApi.getSavedLogin(channelId);
        return saved == null ? new LineApiResponse<LineAccessToken>(LineApiResponseCode.INTERNAL_ERROR, null)
                : new LineApiResponse<>(LineApiResponseCode.SUCCESS, saved.getLineCredential().getAccessToken());
    }
}
