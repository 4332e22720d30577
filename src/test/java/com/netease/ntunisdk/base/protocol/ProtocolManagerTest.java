package com.netease.ntunisdk.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Layout;
import android.util.Base64;

import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.external.protocol.data.ProtocolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {
    private static final String TEXT = "Terms of play, version 2.";
    private LocalServer server;
    private Activity activity;
    private ProtocolManager manager;

    @Before
    public void serveTheAgreement() throws Exception {
        server = new LocalServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.getInst().setPropStr("COMPACT_URL", server.url("/latest.json"));
        ShadowLog.clear();
    }

    @After
    public void stop() {
        server.close();
    }

    private void offer(String text, String hash) throws Exception {
        String latest = "{\"VersionId\":{\"Id\":7},\"Id\":2,\"FullTextBase64HttpsUrl\":\"" + server.url("/text")
                + "\",\"Hash\":\"" + hash + "\"}";
        String body = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        server.answer = uri -> uri.equals("/latest.json") ? latest : uri.equals("/text") ? body : null;
        manager = new ProtocolManager(activity);
        manager.init();
        // Let the check that init() started finish, as the SDK's start does before any login shows the agreement.
        Field provider = ProtocolManager.class.getDeclaredField("mProvider");
        provider.setAccessible(true);
        ProtocolProvider started = (ProtocolProvider) get(provider, manager);
        LocalServer.waitFor(() -> started.getBaseProtocol() != null);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private Dialog shown(String uid) throws Exception {
        manager.showProtocol(uid, false);
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String page(Dialog dialog) throws Exception {
        Object content = view(dialog, "unisdk_protocol_tv");
        Field layout = content.getClass().getDeclaredField("mPLayout");
        layout.setAccessible(true);
        LocalServer.waitFor(() -> get(layout, content) != null);
        return ((Layout) get(layout, content)).getText().toString();
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private android.view.View view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtils.getResId(activity, id, "id"));
    }

    @Test
    public void fetchedCheckedShownThenAcceptedOrRefused() throws Exception {
        offer(TEXT, md5(TEXT));
        Dialog dialog = shown("u1");
        assertEquals(TEXT, page(dialog).trim());
        assertTrue(server.requests.contains("GET /text"));
        view(dialog, "unisdk_protocol_accept_btn").performClick();
        assertFalse(dialog.isShowing());

        // Accepted by u1: not shown to u1 again.
        manager.showProtocol("u1", false);
        LocalServer.waitFor(() -> said("no need showCompactView "));

        shown("u2");
        view(ShadowDialog.getLatestDialog(), "unisdk_protocol_reject_btn").performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static boolean said(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK-protocol-manager")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void aTextOfferedWithoutADigestIsShownDecoded() throws Exception {
        offer(TEXT, "");
        assertEquals(TEXT, page(shown("u1")).trim());
    }

    @Test
    public void aTextThatFailsItsDigestGivesWayToTheShippedOne() throws Exception {
        offer("Tampered terms.", md5(TEXT));
        String shipped = FileUtil.readAssetsFileAsString(activity, "unisdk_protocol_default_txt");
        assertTrue(page(shown("u1")).length() > 0);
        assertTrue(shipped.startsWith(page(ShadowDialog.getLatestDialog())));
    }
}
