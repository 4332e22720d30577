/*
 * Stand-in for Twitter Kit 3 (a sign-in service that is not here). authorize starts the Twitter
 * authorize page for a result; the result code the caller hands to onActivityResult is the page's
 * answer. RESULT_OK signs in the user of this device (an id made from the package and consumer
 * key) with a token and secret made from the id and a counter, and makes it the active session;
 * any other result fails.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 0x7401;
    private static int issued;
    private Callback<TwitterSession> pending;
    private long pendingUserId;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String consumerKey = TwitterCore.getInstance().getAuthConfig().getConsumerKey();
        pending = callback;
        pendingUserId = Math.abs((long) (activity.getPackageName() + consumerKey).hashCode());
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE").putExtra("consumerKey", consumerKey),
                REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.failure(new TwitterException("Authorize ended with result " + resultCode));
            return;
        }
        int n = ++issued;
        TwitterSession session = new TwitterSession(new TwitterAuthToken(pendingUserId + "-" + n,
                Integer.toHexString((pendingUserId + "." + n).hashCode())), pendingUserId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
