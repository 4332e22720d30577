/*
 * Application subclass that does SDK setup at process start. It initialises the DMM SDK when the
 * app is set up for DMM, then installs the LINE Growthy foreground tracker. Both steps are public
 * static methods, so an app with its own Application class can call them from its own onCreate.
 */
package com.netease.mpay.oversea;

import android.app.Application;
import android.content.Context;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.SdkAvailability;

public class MpayOverseaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        onCreate(this);
        initLineGame(this);
    }

    public static void onCreate(Context context) {
        // DMM initialisation is skipped entirely unless SdkAvailability reports DMM as available
        // for this context.
        if (!SdkAvailability.isDmmAvailable(context)) {
            return;
        }

        try {
            DmmOlgId.initializeSDK(context,
                                   SdkAvailability.getDmmAppId(context),
                                   SdkAvailability.getDmmConsumerKey(context),
                                   SdkAvailability.getDmmConsumerSecret(context),
                                   SdkAvailability.getDmmClientId(context),
                                   SdkAvailability.getDmmClientSecret(context),
                                   null,
                                   null,
                                   null);
        } catch (DmmOlgIdInitializeException e) {
            // Initialisation failure is only logged, so startup continues without DMM.
            Logger.logError(e);
        }
    }

    public static void initLineGame(Application application) {
        // Registers lifecycle callbacks only; Growthy itself is not started here.
        LineGameGrowthy.getInstance().initTracker(application);
    }
}
