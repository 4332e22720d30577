/*
 * Loads the game configuration as a background task. load passes straight to fetchConfig, which
 * sends a GameConfigRequest through a RequestExecutor, starts icon preloading on the parsed
 * GameConfig2 and returns it as the task result. The constructor either shows the loading dialog
 * or dismisses any dialog already open.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;

import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.init.api.GameConfigRequest;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class ConfigLoadTask extends BaseTask2<GameConfig2> {
    public ConfigLoadTask(Activity activity, String gameId, boolean showLoading, Callback2<GameConfig2> callback) {
        super(activity, gameId, null, callback);
        if (showLoading) {
            showLoading();
        } else {
            LoadingDialog.getInstance().dismiss();
        }
    }

    protected GameConfig2 fetchConfig(TaskArgs obj) throws RequestException {
        RequestExecutor<GameConfig2> executor = new RequestExecutor<>(activity, gameId);
        GameConfig2 response = executor.request(new GameConfigRequest(activity));
        // preloadIcons returns at once and loads the icons on its own thread, so the task does not
        // wait for images.
        response.preloadIcons(activity, gameId);
        return response;
    }

    @Override
    protected GameConfig2 load(TaskArgs obj) throws RequestException {
        return fetchConfig(obj);
    }
}
