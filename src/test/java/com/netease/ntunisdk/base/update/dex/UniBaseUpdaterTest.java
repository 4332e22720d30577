package com.netease.ntunisdk.base.update.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UniBaseUpdaterTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        LocalServer.run();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.getInst().setPropStr("UNISDK_UNIPATCH_CHECK_URL", server.url("/unipatch/"));
    }

    @After
    public void stop() {
        server.close();
    }

    private static String patch(String version, String name) {
        byte[] signature = new byte[256];
        new Random(1).nextBytes(signature);
        return "{\"unisdk_ver\":\"" + version + "\",\"name\":\"" + name + "\",\"channel\":\"base\",\"size\":8,"
                + "\"hash_value\":\"" + Base64.encodeToString(signature, Base64.NO_WRAP) + "\",\"download_url\":\"" + name + "\"}";
    }

    private void check(String baseAnswer) throws Exception {
        server.answer = uri -> uri.startsWith("/unipatch/?channel=base&") ? baseAnswer
                : uri.startsWith("/unipatch/?channel=") ? "{\"data\":[]}" : uri.startsWith("/unipatch/") ? "8 bytes!" : null;
        SdkMgr.getInst().ntInit(code -> { });
        LocalServer.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /unipatch/?channel=extras")));
    }

    private int patchCount() {
        return activity.getSharedPreferences("unisdk_dynamic_info", Context.MODE_PRIVATE).getInt("KEY_PATCH_DEX_CNT", 0);
    }

    @Test
    public void asksTheVersionUrlAndRejectsABadSignature() throws Exception {
        check(patch("1.1", "base_patch.dex"));
        assertTrue(server.requests.contains("GET /unipatch/?channel=base&version=1.0&game_id=z3"));
        assertTrue(server.requests.contains("GET /unipatch/base_patch.dex"));
        assertEquals(0, activity.getDir("unisdk_dex", Context.MODE_PRIVATE).list().length);
        assertEquals(0, patchCount());
    }

    @Test
    public void theSameVersionOrANameOutsideTheFolderIsNotFetched() throws Exception {
        check("{\"data\":[" + patch("1.0()", "same.dex") + "," + patch("1.1", "../evil.dex") + "]}");
        assertFalse(server.requests.stream().anyMatch(r -> r.contains(".dex")));
        assertFalse(new File(activity.getDir("unisdk_dex", Context.MODE_PRIVATE).getParentFile(), "evil.dex_tmp").exists());
        assertEquals(0, patchCount());
    }

    @Test
    public void aPatchForAnotherDeviceIsNotFetched() throws Exception {
        check(patch("1.1", "one_device.dex").replace("}", ",\"udid\":\"7f3c2a90-5b1e-4d6c-8e2f-1a6b7c3d9e41\"}"));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains(".dex")));
    }
}
