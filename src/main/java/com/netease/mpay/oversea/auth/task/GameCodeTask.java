/*
 * Submits a game code and a channel code, with the device id, through GuestMigrateCodeRequest and
 * returns the server's ActionResult. load just delegates to fetchGameCode.
 */
package com.netease.mpay.oversea.auth.task;

import android.app.Activity;

import com.netease.mpay.oversea.account.request.GuestMigrateCodeRequest;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class GameCodeTask extends BaseTask2<ActionResult> {
    /**
     * Both codes are stored at construction and read only when the request is built.
     */
    String gameCode;
    String channelCode;

    public GameCodeTask(Activity activity, String gameId, String uid, String gameCode, String channelCode, Callback2<ActionResult> callback) {
        super(activity, gameId, uid, callback);
        // The loading dialog is always shown here, before the fields are set, with no option to
        // suppress it.
        LoadingDialog.getInstance().show(activity);
        this.gameCode = gameCode;
        this.channelCode = channelCode;
    }

    protected ActionResult fetchGameCode(TaskArgs args) throws RequestException {
        // The device id comes from the task's stored account, read when load runs.
        return new RequestExecutor<ActionResult>(activity, gameId).request(new GuestMigrateCodeRequest(args.getAccount().deviceId, gameCode, channelCode));
    }

    @Override
    protected ActionResult load(TaskArgs args) throws RequestException {
        return fetchGameCode(args);
    }
}
