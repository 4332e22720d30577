/*
 * Sends the given token with the device id through GuestGuidanceRequest and returns the server's
 * Flag result. load just delegates to fetchToken.
 */
package com.netease.mpay.oversea.auth.task;

import android.app.Activity;

import com.netease.mpay.oversea.auth.model.Flag;
import com.netease.mpay.oversea.account.request.GuestGuidanceRequest;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;

public class TokenTask extends BaseTask2<Flag> {
    private String token;

    public TokenTask(Activity activity, String gameId, String uid, String token, Callback2<Flag> callback) {
        // The uid goes to the base task; only the token is kept here for the request.
        super(activity, gameId, uid, callback);
        this.token = token;
    }

    protected Flag fetchToken(TaskArgs args) throws RequestException {
        // The device id comes from the task's stored account, read when load runs, together with
        // the token given at construction.
        return new RequestExecutor<Flag>(activity, gameId).request(new GuestGuidanceRequest(args.getAccount().deviceId, this.token));
    }

    @Override
    protected Flag load(TaskArgs args) throws RequestException {
        return fetchToken(args);
    }
}
