/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here). The login page is not here:
 * its intent carries the channel, the asked scopes and the user of this device (an id made from
 * the package and channel), and handed back as the activity result's data it is the page's answer;
 * no data (a cancelled page) gives CANCEL. A success makes a token from the user, the scopes and a
 * counter, and keeps it per channel as the saved login that LineApiClient reads.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;
import java.util.Map;

public final class LineLoginApi {
    private static final Map<String, LineLoginResult> SAVED = new HashMap<>();
    private static int issued;

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        String userId = "U" + Integer.toHexString((context.getPackageName() + channelId).hashCode());
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra("channelId", channelId)
                .putExtra("userId", userId).putStringArrayListExtra("scopes", params.scopes);
    }

    public static synchronized LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("userId")) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        String userId = data.getStringExtra("userId");
        String token = userId + "." + (++issued) + "." + Integer.toHexString(String.valueOf(data.getStringArrayListExtra("scopes")).hashCode());
        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId),
                new LineCredential(new LineAccessToken(token)));
        SAVED.put(data.getStringExtra("channelId"), result);
        return result;
    }

    /** The login saved for a channel, or null. */
    public static synchronized LineLoginResult getSavedLogin(String channelId) {
        return SAVED.get(channelId);
    }
}
