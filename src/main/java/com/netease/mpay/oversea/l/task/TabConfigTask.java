/*
 * Background task that fetches the tab configuration. Before returning it, the task loads every
 * icon URL the session has queued for preloading into the bitmap cache, then empties that queue.
 */
package com.netease.mpay.oversea.l.task;

import android.app.Activity;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.image.cache.BitmapCache;
import com.netease.mpay.oversea.l.api.TabConfig;
import com.netease.mpay.oversea.l.api.TabConfigRequest;

public class TabConfigTask extends BaseTask2 {
    private String userId;
    private String token;
    public TabConfigTask(Activity activity, String gameId, String userId, String token, Callback2<TabConfig> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
    }

    protected TabConfig runTask(TaskArgs args) throws RequestException {
        RequestExecutor<TabConfig> executor = new RequestExecutor<>(activity, gameId);
        TabConfig result = executor.request(new TabConfigRequest(args.getAccount().deviceId, userId, token));
        for (String url : SdkManager.getSession().getIconsToPreload()) {
            // Each load is wrapped on its own, so one failing icon neither stops the remaining
            // preloads nor fails the task.
            try {
                BitmapCache.getInstance().load(url);
            } catch (Throwable e) {
            }
        }
        // Clearing runs after the loop, so every queued URL is discarded once tried, including
        // those whose load threw, and none is retried by a later run.
        SdkManager.getSession().getIconsToPreload().clear();
        return result;
    }

    @Override
    protected Object load(TaskArgs taskArgs) throws RequestException {
        return runTask(taskArgs);
    }
}
