package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.base.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A channel's part in the application's start; Proxy, the manifest's application, runs it. */
public abstract class SdkApplication {
    private static final String TAG = "UniSDK SdkApplication";

    public SdkApplication(Context ctx) {
    }

    public void handleOnApplicationAttachBaseContext(Context ctx, Application app) {
    }

    public void handleOnApplicationOnCreate(Context ctx, Application app) {
    }

    public abstract String getChannel();

    /**
     * The app's application: creates the SdkApplications that the config's UNISDK_APPLICATIONS
     * names (class names in com.netease.ntunisdk, ";" between them; one not in the build is left
     * out) and hands each the application's attachBaseContext and onCreate.
     */
    public static class Proxy extends Application {
        private final List<SdkApplication> apps = new ArrayList<SdkApplication>();

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            String config = FileUtil.readAssetsFileAsString(base, "ntunisdk_config");
            String names = "";
            try {
                names = new JSONObject(config == null ? "{}" : config).optString("UNISDK_APPLICATIONS");
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "ntunisdk_config is no JSON object: " + e.getMessage());
            }
            for (String name : names.split(";")) {
                try {
                    if (!name.isEmpty()) {
                        apps.add((SdkApplication) Class.forName("com.netease.ntunisdk." + name)
                                .getConstructor(Context.class).newInstance(base));
                    }
                } catch (ReflectiveOperationException e) {
                    UniSdkUtils.w(TAG, name + " is not in the build: " + e);
                }
            }
            for (SdkApplication app : apps) {
                app.handleOnApplicationAttachBaseContext(base, this);
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
            for (SdkApplication app : apps) {
                app.handleOnApplicationOnCreate(this, this);
            }
        }
    }
}
