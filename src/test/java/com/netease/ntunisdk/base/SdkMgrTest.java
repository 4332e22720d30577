package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.z3.android.Launcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A channel plug-in as the plug-ins are written: it sets its own flags and answers extendFunc. */
    static class Plugin extends SdkBase {
        Plugin(Context ctx) {
            super(ctx);
            setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        }

        @Override public void init(OnFinishInitListener listener) { listener.finishInit(0); }
        @Override public void login() { }
        @Override public void logout() { }
        @Override public void openManager() { }
        @Override public void checkOrder(OrderInfo order) { }
        @Override public void upLoadUserInfo() { }
        @Override public String getLoginSession() { return ""; }
        @Override public String getLoginUid() { return hasLogin() ? getPropStr("UIN") : ""; }
        @Override public String getSDKVersion() { return "1"; }
        @Override public String getChannel() { return "plugin"; }

        @Override
        public void extendFunc(String json) {
            extendFuncCall(json.replace("}", ",\"from\":\"plugin\"}"));
        }
    }

    private Activity game() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        return activity;
    }

    @Test
    public void initFromTheStartReachesTheGame() throws Exception {
        ShadowLog.clear();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LocalServer.run();
        Robolectric.buildActivity(Launcher.class, main).setup();
        assertTrue(app instanceof SdkApplication.Proxy);
        // Each configured channel is there exactly when its class is in the build, and initialised.
        JSONObject config = new JSONObject(FileUtil.readAssetsFileAsString(app, "ntunisdk_config"));
        List<String> created = new ArrayList<>();
        for (SdkBase sdk : SdkMgr.channels()) {
            assertTrue(sdk.getChannel(), sdk.hasInit);
            created.add(sdk.getClass().getSimpleName());
        }
        for (String key : new String[]{"UNISDK_SDKS", "UNISDK_LOGIN_SDKS"}) {
            for (String name : config.getString(key).split(";")) {
                assertEquals(name, inBuild(name), created.contains(name));
            }
        }
        assertEquals(inBuild(config.getString("UNISDK_MAIN")), created.contains(config.getString("UNISDK_MAIN")));
        assertTrue(launcherSaid("finishInit: 0"));
    }

    private static boolean inBuild(String name) {
        try {
            Class.forName("com.netease.ntunisdk." + name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean launcherSaid(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Launcher")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void pluginsReadTheConfigButKeepTheirOwnFlags() {
        Activity activity = game();
        SdkBase main = (SdkBase) SdkMgr.getInst();
        Plugin plugin = new Plugin(activity);
        assertEquals("z3", plugin.getPropStr("APPID"));
        assertTrue(plugin.hasFeature("INNER_MODE_SECOND_CHANNEL"));
        assertFalse(main.hasFeature("INNER_MODE_SECOND_CHANNEL"));
        // A login channel writes the user on the main channel and its own login state.
        main.setPropStr("UIN", "u1");
        plugin.setLoginStat(1);
        assertEquals("u1", plugin.getLoginUid());
        assertFalse(main.hasLogin());
        plugin.resetCommonProp();
        assertEquals("", main.getPropStr("UIN"));
        assertEquals("", plugin.getLoginUid());
        // Null removes; a value that is no number reads as the default.
        main.setPropStr("APPID", null);
        main.setPropStr("LOGIN_TYPE", "x");
        assertEquals("none", plugin.getPropStr("APPID", "none"));
        assertEquals(7, plugin.getPropInt("LOGIN_TYPE", 7));
    }

    @Test
    public void resultsReachTheGamesListener() throws Exception {
        LocalServer.run();
        Activity activity = game();
        List<String> heard = new ArrayList<>();
        SdkMgr.setListener((callback, result) -> heard.add(callback + " " + result));
        Plugin plugin = new Plugin(activity);
        SdkBase.sdkInstMap.put(plugin.getChannel(), plugin);
        SdkMgr.getInst().setPropStr("COMPACT_URL", "http://127.0.0.1:1/latest.json");
        // Offline, init starts no agreement check of its own that could race the one after the login.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SdkMgr.getInst().ntInit(code -> heard.add("finishInit " + code));
        assertTrue(plugin.hasInit);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ping\"}");
        plugin.checkOrderDone(new OrderInfo("gem"));
        plugin.logoutDone(3);
        assertEquals(List.of("finishInit 0", "extendFuncCall {\"methodId\":\"ping\",\"from\":\"plugin\"}",
                "checkOrderDone " + new OrderInfo("gem"), "logoutDone 3"), heard);

        // After a login the user agreement shows; with its server out of reach, the one in the assets.
        plugin.setPropStr("UIN", "u1");
        plugin.loginDone(0);
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("loginDone 0", heard.get(heard.size() - 1));
    }
}
