/*
 * Gets this game's device id. It reads the local account database first and asks the server only
 * when no id is stored. load passes to fetchDeviceId, which saves a freshly assigned id under the
 * game id as key, so later runs skip the request. Either way, the id is returned wrapped in an
 * ActionResult.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.init.api.DeviceInitRequest;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.AuthInfo;

public class HostLoadTask extends BaseTask2<ActionResult> {
    protected HostLoadTask(Activity activity, String gameId, Callback2<ActionResult> callback) {
        super(activity, gameId, null, callback);
    }

    protected ActionResult fetchDeviceId(TaskArgs taskArgs) throws RequestException {
        AccountDatabase db = new AccountDatabase(activity, gameId);
        AuthInfo info = db.getDevice().getDeviceInfo();
        // A missing record and an empty id both trigger a new registration. A stored, non-empty id
        // is returned with no network call.
        if (info == null || TextUtils.isEmpty(info.deviceId)) {
            RequestExecutor<ActionResult> executor = new RequestExecutor<>(activity, gameId);
            info = new AuthInfo();
            info.key = gameId;
            DeviceInitRequest request = new DeviceInitRequest();
            ActionResult deviceResult = executor.request(request);
            info.deviceId = deviceResult.data;
            // The request throws on failure before this line, so a failed registration stores
            // nothing and the next start tries again.
            db.getDevice().saveDeviceInfo(info);
        }
        return new ActionResult(info.deviceId);
    }

    @Override
    protected ActionResult load(TaskArgs obj) throws RequestException {
        return fetchDeviceId(obj);
    }
}
