/*
 * A background thread that picks the API host from the server-supplied domain list and records the
 * choice. run calls selectBestHost. It times each http(s) domain with measureLatency, keeps the
 * fastest, writes it with expiry and version into the account database's host cache, and sets
 * currentHost in the shared SDK settings. The context reference is dropped once the run ends.
 */
package com.netease.mpay.oversea.init;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.http.HttpClient;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.HostCache;

import java.util.HashMap;

public class HostSpeedTester extends Thread {
    /**
     * Two roles: the cost charged for a failed probe, and the starting best time, so a domain is
     * chosen only if its average is at most this.
     */
    private final long timeoutMillis = 5000L;
    private Context context;
    private String gameId;
    private GameConfig2.HostConfig hostConfig;

    public HostSpeedTester(Context context, String gameId, GameConfig2.HostConfig hostConfig) {
        this.context = context;
        this.gameId = gameId;
        this.hostConfig = hostConfig;
    }

    /**
     * Averages the wall-clock time of cycle echo requests, with at least 2 cycles, and charges a
     * failure the full timeout. Example: 120 ms, a failure, then 180 ms gives (120 + 5000 + 180) /
     * 3 = 1766 ms after integer division.
     */
    private long measureLatency(String host, int cycle) {
        // ping
        int i;
        long t, total = 0;
        long timeout = timeoutMillis;
        String probeUrl;
        HashMap<String, String> headers;
        String url = host + "/test/echo/" + gameId + "/speed";
        if (cycle < 2) {
            cycle = 2;
        }
        for (i = 0; i < cycle; i++) {
            // The current millisecond time is appended straight after "/speed", so the probe URL
            // changes from call to call.
            probeUrl = url + System.currentTimeMillis();
            t = System.currentTimeMillis();
            headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            try {
                HttpClient.request(0, probeUrl, headers, null, null, 5000, 5000);
            } catch (HttpClient.HttpException e) {
                total += timeout;
                continue;
            }
            total += System.currentTimeMillis() - t;
        }
        return total / cycle;
    }

    void selectBestHost() {
        Logger.log("========TestSpeed=========");
        String bestHost = null;
        long t, bestTime = timeoutMillis;
        if (!hostConfig.domains.isEmpty()) {
            int size = hostConfig.domains.size();
            // With exactly one domain no timing is done. It is used as is if it carries an http(s)
            // scheme, otherwise the default host is used.
            if (size != 1) {
                for (String host : hostConfig.domains) {
                    if (host.contains("https://") || host.contains("http://")) {
                        // Only a strictly slower domain is skipped, so on a tie the later domain
                        // wins. An average equal to the timeout, as when every probe failed, keeps
                        // the current host from settings instead of this domain.
                        if ((t = measureLatency(host, 3)) > bestTime) {
                            continue;
                        } else if (t == timeoutMillis) {
                            bestHost = SdkManager.getSettings().currentHost;
                        } else {
                            bestHost = host;
                        }
                        bestTime = t;
                    }
                }
            } else {
                bestHost = hostConfig.domains.get(0);
                if (!bestHost.contains("https://") && !bestHost.contains("http://")) {
                    bestHost = SdkManager.getSettings().defaultHost;
                }
            }
        } else {
            // An empty domain list skips testing and uses the default host.
            bestHost = SdkManager.getSettings().defaultHost;
        }

        if (!TextUtils.isEmpty(bestHost)) {
            // add cache
            HostCache cache = new HostCache();
            cache.gameId = gameId;
            // expireTime is in seconds. Example: 3600 makes the cache expire one hour from now.
            cache.expireAt = System.currentTimeMillis() + hostConfig.expireTime * 1000;
            cache.version = hostConfig.version;
            cache.host = bestHost;
            cache.defaultHost = SdkManager.getSettings().defaultHost;
            new AccountDatabase(context, gameId).getHost().putHost(cache);
        } else {
            new AccountDatabase(context, gameId).getHost().removeHost();
            bestHost = SdkManager.getSettings().defaultHost;
        }

        SdkManager.getSettings().currentHost = bestHost;

        Logger.log("QA", "TestSpeed:" + '\n' + "best Host:" + bestHost);
    }

    @Override
    public void run() {
        selectBestHost();
        // Releases the context once the thread's work is done.
        context = null;
    }
}
