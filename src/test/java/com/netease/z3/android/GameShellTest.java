package com.netease.z3.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;


import com.netease.ntunisdk.base.LocalServer;
import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolparams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSchemeManager() throws Exception {
        Field instance = SchemeCommandManager.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
        // The run's settings: the Launcher's SDK reports to a server on this machine.
        LocalServer.run();
    }

    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeInterface")) calls.add(item.msg);
        return calls;
    }

    private Activity startFromManifest() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(main);
        return Robolectric.buildActivity(Launcher.class, main).setup().get();
    }

    @Test
    public void launcherStartsFromManifest() {
        assertTrue(startFromManifest() instanceof Launcher);
        assertTrue(SchemeCommandManager.getInstance().isLauncherStarted());
        assertTrue(SchemeCommandManager.getInstance().isClientStarted());
    }

    @Test
    public void deepLinkBeforeAndAfterLaunch() {
        Activity link = Robolectric.buildActivity(DeepLinkLauncher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("z3://open?page=1"))).create().get();
        Intent started = shadowOf(link).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        assertTrue(link.isFinishing());
        assertTrue(engineCalls().isEmpty());

        Robolectric.buildActivity(Launcher.class, started).setup();
        assertEquals(List.of("NativeNotifySchemeCommand z3://open?page=1"), engineCalls());

        Activity second = Robolectric.buildActivity(DeepLinkLauncher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("z3://open?page=2"))).create().get();
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        assertEquals("NativeNotifySchemeCommand z3://open?page=2", engineCalls().get(1));
    }

    @Test
    public void commandWaitsForTheCallbackFlag() {
        SchemeCommandManager mgr = SchemeCommandManager.getInstance();
        mgr.setSchemeCommand("z3://wait");
        mgr.handleSchemeCommand();
        assertTrue(engineCalls().isEmpty());
        mgr.setHasCallback(true);
        mgr.handleSchemeCommand();
        mgr.handleSchemeCommand();
        assertEquals(List.of("NativeNotifySchemeCommand z3://wait"), engineCalls());
    }

    @Test
    public void batteryBroadcastReachesEngineConverted() {
        startFromManifest();
        ShadowLog.clear();
        BatteryManager bm = app.getSystemService(BatteryManager.class);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 250000);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", 315).putExtra("voltage", 3850));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("NativeOnBatteryStatusChanged 250 mA, 3.85 V, 31.5 C"), engineCalls());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dctoolQueuesConfiguredStart() throws Exception {
        Launcher launcher = (Launcher) startFromManifest();
        launcher.dctool.startDctool("{\"ProductName\":\"z3\",\"ServerPort\":\"8080\",\"ChannelSDKSignIn\":\"1\","
                + "\"OpenLog\":\"true\",\"Scene\":\"3\",\"customize_host1\":\"h1\",\"Other\":\"x\"}");
        Field list = unisdkdctool.class.getDeclaredField("dctoolparamsList");
        list.setAccessible(true);
        List<unisdkdctoolparams> queue = (List<unisdkdctoolparams>) list.get(null);
        unisdkdctoolparams start = queue.get(0);
        assertEquals(0, start.getType());
        assertEquals(2, start.getRegion());
        assertEquals("z3", start.getProduct());
        assertEquals(8080, start.getServerport());
        assertEquals(3, start.getScene());
        assertTrue(start.isLogopen());
        assertEquals("h1", start.getCustomize_host1());
        assertEquals("x", start.getProp().get("Other"));
        assertEquals("", unisdkdctool.ntGetSDKLog());
    }

    @Test
    public void ccMiniFallsBackWithoutNativeLibraries() {
        Launcher launcher = (Launcher) startFromManifest();
        launcher.ccMini.start();
        assertEquals("", launcher.ccMini.control("volume", 5));
        assertEquals("", launcher.ccMini.getJsonData());
        launcher.ccMini.close();
    }
}
