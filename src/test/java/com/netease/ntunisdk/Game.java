package com.netease.ntunisdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.z3.android.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game as the tests run it: the Launcher brings up the configured channels and logs what they answer. */
final class Game {
    /** The run's server (LocalServer.run), where the ad reports go. */
    final LocalServer server;
    final ActivityController<Launcher> controller;
    final Launcher activity;

    /** settings: the run's, key, value, …, in place before the Launcher starts. */
    Game(String... settings) {
        server = LocalServer.run(settings);
        controller = Robolectric.buildActivity(Launcher.class).setup();
        activity = controller.get();
    }

    /** A configured channel, as SdkMgr made it from the config. */
    @SuppressWarnings("unchecked")
    <T extends SdkBase> T channel(String name) throws Exception {
        for (String map : new String[]{"sdkInstMap", "loginSdkInstMap"}) {
            Field field = SdkBase.class.getDeclaredField(map);
            field.setAccessible(true);
            SdkBase sdk = ((Map<String, SdkBase>) field.get(null)).get(name);
            if (sdk != null) return (T) sdk;
        }
        throw new AssertionError(name + " is not configured");
    }

    /** What the game heard, e.g. "loginDone: 0". */
    static List<String> heard() {
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Launcher")) heard.add(item.msg);
        return heard;
    }

    static void waitToHear(String msg) throws InterruptedException {
        waitToHear(msg, 1);
    }

    static void waitToHear(String msg, long times) throws InterruptedException {
        LocalServer.waitFor(() -> heard().stream().filter(msg::equals).count() >= times);
    }

    static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) logs.add(item.msg);
        return logs;
    }

    /** The page a channel started for a result answers with resultCode and data; the page's intent. */
    Intent answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no page was started", page);
        shadowOf(activity).receiveResult(page.intent, resultCode, data);
        return page.intent;
    }

    /** The page answers RESULT_OK with its own intent as data. */
    Intent ok() {
        ShadowActivity.IntentForResult page = shadowOf(activity).peekNextStartedActivityForResult();
        assertNotNull("no page was started", page);
        return answer(Activity.RESULT_OK, page.intent);
    }

    void stop() {
        controller.pause().stop().destroy();
    }
}
