package com.netease.unisdk.gmbridge5.task;

import android.os.Handler;
import android.os.Looper;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务线程池，以及切回UI线程
 */
public class TaskExecutor {
    private static ThreadPoolExecutor sExecutor;

    public static synchronized void init(int corePoolSize, int maxPoolSize, int keepAliveSeconds) {
        if (sExecutor == null) {
            sExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static synchronized void executeTask(Runnable task) {
        if (sExecutor != null) {
            sExecutor.execute(task);
        } else {
            NgLog.w("gm_bridge#task", "executeTask after shutdown, dropped");
        }
    }

    public static void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static synchronized void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdown();
            sExecutor = null;
        }
    }
}
