/*
 * Wraps the LINE Growthy analytics SDK in a process-wide singleton. initTracker registers a
 * lifecycle listener that stops Growthy when the app leaves the foreground and restarts it when
 * the app returns. startGrowthy must succeed before setPaused, trackUser or disableTrackUser call
 * into the SDK; until then they return early. All SDK calls are wrapped in Throwable catches, so
 * SDK failures never reach callers. The tracked user id is shared state: trackUser sets it, and
 * disableTrackUser resets it to "0".
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.LineGameApi;

public class LineGameGrowthy {
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still produce
     * a single instance.
     */
    private static LineGameGrowthy instance;
    /**
     * Sentinel id sent to Growthy when user tracking is disabled, or after a tracking failure.
     */
    private final String defaultUserId = "0";

    String userId;
    ForegroundTracker tracker;
    /**
     * Set once by a successful startGrowthy and never cleared, so later start attempts return
     * early.
     */
    boolean started = false;

    private LineGameGrowthy() {
    }

    public static LineGameGrowthy getInstance() {
        synchronized (LineGameGrowthy.class) {
            if (instance == null) {
                instance = new LineGameGrowthy();
            }
        }
        return instance;
    }

    public void initTracker(final Application application) {
        // The listener holds the Application so that onExit can unregister itself once every
        // activity has been destroyed.
        tracker = new ForegroundTracker() {
            @Override
            synchronized void onEnterFront(Activity activity) {
                Logger.log("LINEGAME GrowthyImpl onEnterFront :" + LineGameGrowthy.this.userId);
                setPaused(false);
                // On returning to the foreground, an auth check runs only after a user has been
                // tracked and the SDK started. Its result is only logged.
                if (hasUserId() && started) {
                    new LineGameApi().checkAuth(activity, null, new CheckApiAuthCallback() {
                        @Override
                        public void isAuthValid(int code, boolean valid) {
                            Logger.log("GrowthyImpl onEnterFront #isAuthValid:" + valid);
                        }
                    });
                }
            }

            @Override
            synchronized void onEnterBackground() {
                Logger.log("GrowthyImpl onEnterBackground");
                setPaused(true);
            }

            @Override
            synchronized void onExit() {
                Logger.log("GrowthyImpl onExit");
                // After this, no more lifecycle events arrive until initTracker is called again,
                // so pausing and resuming stop.
                tracker.unregister(application);
            }
        };
        tracker.register(application);
    }

    public synchronized void startGrowthy(Context context) {

        try {
            Logger.log("GrowthyImpl startLineGameGrowthyApi ");
            // Growthy starts only when the LINE_GAME channel is both enabled in the session and
            // allowed by the SdkManager.
            if (!SdkManager.getSession().isChannelEnabled(LoginType.LINE_GAME) || !SdkManager.getInstance().isChannelAllowed(LoginType.LINE_GAME.getCode())) {
                return;
            }
            if (started) {
                return;
            }
            String appId = SdkAvailability.getGrowthyAppId(context);
            // A missing Growthy app id in the app's configuration leaves the SDK uninitialised,
            // and started stays false.
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            boolean logEnabled = SdkManager.getInstance().isDebug();
            GrowthyManager.enableDebuggingLog(logEnabled);
            // The SDK's debug logging follows the SDK debug flag and is set before init.
            GrowthyManager.init(context, appId, false, GrowthyManager.GrowthyLoggingOption.DEFAULT);
            GrowthyManager.start();
            started = true;
            Logger.log("GrowthyImpl[success] startLineGameGrowthyApi : " + true);
        } catch (Throwable growthyThrowable) {
            growthyThrowable.printStackTrace();
        }
    }

    public synchronized void trackUser(String userId) {
        Logger.log("GrowthyImpl[start] trackLineUser");
        try {
            // Tracking is skipped before startGrowthy succeeds, so an id passed in too early is
            // not remembered.
            if (!started) {
                return;
            }
            if (!SdkManager.getSession().isChannelEnabled(LoginType.LINE_GAME) || !SdkManager.getInstance().isChannelAllowed(LoginType.LINE_GAME.getCode())) {
                return;
            }
            // Repeating the id already tracked is a no-op. A null or empty id always goes to
            // Growthy, because it never matches this check.
            if (!TextUtils.isEmpty(userId) && userId.equals(this.userId)){
                Logger.log("GrowthyImpl[success] tracking :" + userId);
                return;
            }
            Logger.log("GrowthyImpl trackLineUser :" + userId);
            GrowthyManager.setUserId(userId, GrowthyManager.LoginType.LINE_LOGIN);
            this.userId = userId;
            Logger.log("GrowthyImpl[success] trackLineUser :" + userId);
        } catch (Throwable growthyThrowable) {
            // If the SDK throws, the user falls back to the "0" sentinel, and Growthy is told
            // about the switch to OTHER_LOGIN.
            this.userId = defaultUserId;
            disableTrackUser();
        }
    }

    /**
     * Not synchronized, unlike the other state-changing methods; it only reads started.
     */
    public void setPaused(boolean paused){
        try {
            if (!started) {
                return;
            }
            if (paused){
                GrowthyManager.stop();
            } else {
                GrowthyManager.start();
            }
        } catch (Throwable ignore){}
    }

    public boolean hasUserId(){
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public synchronized void disableTrackUser() {
        Logger.log("GrowthyImpl disableTrackUser :");
        try {
            // The id is reset before the started check, so it becomes "0" even if Growthy never
            // started.
            userId = defaultUserId;
            if (!started) {
                return;
            }
            GrowthyManager.setUserId(userId, GrowthyManager.LoginType.OTHER_LOGIN);
            Logger.log("GrowthyImpl[success] disableTrackUser");
        } catch (Throwable growthyThrowable) {
            userId = defaultUserId;
        }
    }

    /**
     * Counts live activities to tell foreground and exit transitions apart. startedCount going
     * from 0 to 1 means entering the foreground, and dropping back to 0 means leaving it.
     * createdCount dropping to 0 means the last activity was destroyed.
     */
    public abstract class ForegroundTracker {
        private int startedCount = 0;
        private int createdCount = 0;

        abstract void onEnterFront(Activity activity);

        abstract void onEnterBackground();

        abstract void onExit();

        void register(Application application) {
            if (application == null) {
                return;
            }

            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        void unregister(Application application) {
            if (application == null) {
                return;
            }

            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                ++createdCount;
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                ++startedCount;
                // Only the first started activity triggers onEnterFront. Moving between two
                // activities keeps the count at 1 or above, so it is not reported as a foreground
                // change.
                if (startedCount == 1) {
                    onEnterFront(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                --startedCount;
                // The count reaches 0 only when the last visible activity stops, for example when
                // the user presses Home.
                if (startedCount == 0) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                --createdCount;
                // Runs onExit when the last created activity is destroyed, counting only
                // activities created after registration.
                if (createdCount == 0) {
                    onExit();
                }
            }
        };
    }
}
