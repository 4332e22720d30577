package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.update.dex.DexUpdater;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the SDK up for the game. init reads the config asset ntunisdk_config (a JSON object of
 * properties) into the main channel, creates the main channel (UNISDK_MAIN) and the plug-ins of
 * UNISDK_SDKS and UNISDK_LOGIN_SDKS (class names in com.netease.ntunisdk, ";" between them) by
 * reflection, so that one that isn't in the build is left out. The game's ntInit then runs their
 * init and starts the user agreement (COMPACT_URL) and the dex patch check
 * (UNISDK_UNIPATCH_CHECK_URL) when the properties name them. The game's activity hands its
 * life-cycle on through the handleOn* calls, and the channels' results reach the game's listener.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String CONFIG = "ntunisdk_config";
    private static final String PACKAGE = "com.netease.ntunisdk.";

    private static SdkBase inst;
    private static Activity sActivity;
    private static Listener sListener;
    private static ProtocolManager sProtocolManager;

    /** What the game hears back: the callback's name (loginDone, checkOrderDone, extendFuncCall, …) and its result. */
    public interface Listener {
        void onSdkCallback(String callback, Object result);
    }

    public static GamerInterface getInst() {
        return inst;
    }

    public static Context getContext() {
        return sActivity;
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static void init(Activity activity) {
        sActivity = activity;
        sProtocolManager = null;
        SdkBase.sdkInstMap.clear();
        SdkBase.loginSdkInstMap.clear();
        JSONObject config = readConfig(activity);
        inst = null;
        inst = create(config.optString("UNISDK_MAIN"), activity);
        if (inst == null) {
            inst = new NoChannel(activity);
        }
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            inst.setPropStr(key, config.optString(key));
        }
        UniSdkUtils.isDebug = inst.hasFeature("DEBUG_MODE");
        add(SdkBase.sdkInstMap, config.optString("UNISDK_SDKS"), activity);
        add(SdkBase.loginSdkInstMap, config.optString("UNISDK_LOGIN_SDKS"), activity);
        // Client logs that got no answer are sent again when the queue next starts.
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).init(activity, new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                return TextUtils.isEmpty(result);
            }
        });
    }

    private static JSONObject readConfig(Context ctx) {
        String text = FileUtil.readAssetsFileAsString(ctx, CONFIG);
        try {
            return new JSONObject(text == null ? "{}" : text);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, CONFIG + " is no JSON object: " + e.getMessage());
            return new JSONObject();
        }
    }

    private static SdkBase create(String name, Context ctx) {
        try {
            return (SdkBase) Class.forName(PACKAGE + name).getConstructor(Context.class).newInstance(ctx);
        } catch (ReflectiveOperationException e) {
            UniSdkUtils.w(TAG, name + " is not in the build: " + e);
            return null;
        }
    }

    private static void add(Map<String, SdkBase> map, String names, Context ctx) {
        for (String name : names.split(";")) {
            SdkBase sdk = name.isEmpty() ? null : create(name, ctx);
            if (sdk != null) {
                map.put(sdk.getChannel(), sdk);
            }
        }
    }

    /** The plug-ins, then the main channel. */
    static List<SdkBase> channels() {
        List<SdkBase> list = new ArrayList<SdkBase>(SdkBase.sdkInstMap.values());
        list.addAll(SdkBase.loginSdkInstMap.values());
        if (inst != null) {
            list.add(inst);
        }
        return list;
    }

    static void startServices() {
        if (!TextUtils.isEmpty(inst.getPropStr("COMPACT_URL"))) {
            sProtocolManager = new ProtocolManager(sActivity);
            sProtocolManager.init();
        }
        if (!TextUtils.isEmpty(inst.getPropStr("UNISDK_UNIPATCH_CHECK_URL"))) {
            Map<String, String> versions = new LinkedHashMap<String, String>();
            for (SdkBase sdk : channels()) {
                versions.put(sdk.getChannel(), sdk.getUniSDKVersion());
            }
            DexUpdater.update(sActivity, inst.getPropStr("JF_GAMEID"), versions);
        }
    }

    /** After a login, the user agreement, if this user still has to accept it. */
    static void showProtocol(String uid) {
        if (sProtocolManager != null) {
            sProtocolManager.showProtocol(uid, false);
        }
    }

    static void callback(String name, Object result) {
        UniSdkUtils.i(TAG, name + ": " + result);
        if (sListener != null) {
            sListener.onSdkCallback(name, result);
        }
    }

    public static void handleOnResume() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnResume();
        }
        if (sProtocolManager != null) {
            sProtocolManager.handleOnResume();
        }
    }

    public static void handleOnPause() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnPause();
        }
    }

    public static void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    /** The channels exit; requests still queued are kept to be sent at the next start. */
    public static void handleOnDestroy() {
        for (SdkBase sdk : channels()) {
            sdk.exit();
        }
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).close();
        HTTPQueue.clear();
    }

    /** The main channel while the configured one isn't in the build: it is ready at once and logs nobody in. */
    private static class NoChannel extends SdkBase {
        NoChannel(Context ctx) {
            super(ctx);
        }

        @Override
        public void init(OnFinishInitListener listener) {
            listener.finishInit(0);
        }

        @Override
        public void login() {
            UniSdkUtils.w(TAG, "login: no main channel in the build");
        }

        @Override
        public void logout() {
        }

        @Override
        public void openManager() {
        }

        @Override
        public void checkOrder(OrderInfo order) {
        }

        @Override
        public String getChannel() {
            return "none";
        }

        @Override
        public void upLoadUserInfo() {
        }

        @Override
        public String getLoginSession() {
            return "not_login";
        }

        @Override
        public String getLoginUid() {
            return "";
        }

        @Override
        public String getSDKVersion() {
            return "";
        }
    }
}
