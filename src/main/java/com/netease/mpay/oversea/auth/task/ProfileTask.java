/*
 * Requests a name and value for this device with LoginCodeRequest, using the stored device id, and
 * returns the server's NamedValue. load just returns what fetchProfile gets.
 */
package com.netease.mpay.oversea.auth.task;

import android.app.Activity;

import com.netease.mpay.oversea.auth.model.NamedValue;
import com.netease.mpay.oversea.account.request.LoginCodeRequest;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;

public class ProfileTask extends BaseTask2<NamedValue> {
    public ProfileTask(Activity activity, String gameId, Callback2<NamedValue> callback) {
        // Passes a null user id, so the task is tied only to the device and not to a user.
        super(activity, gameId, null, callback);
    }

    protected NamedValue fetchProfile(TaskArgs args) throws RequestException {
        // The device id comes from the task's stored account, read when load runs.
        return new RequestExecutor<NamedValue>(activity, gameId).request(new LoginCodeRequest(args.getAccount().deviceId));
    }

    @Override
    protected NamedValue load(TaskArgs args) throws RequestException {
        return fetchProfile(args);
    }
}
