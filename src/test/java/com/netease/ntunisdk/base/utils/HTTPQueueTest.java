package com.netease.ntunisdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class HTTPQueueTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        server.answer = uri -> "{\"code\":200}";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
    }

    @After
    public void stop() {
        SdkMgr.handleOnDestroy();
        server.close();
    }

    private SharedPreferences queueStore() {
        return activity.getSharedPreferences("HTTPQ_" + HTTPQueue.HTTPQUEUE_COMMON, Context.MODE_PRIVATE);
    }

    @Test
    public void aFailedRequestIsSentAgainAfterTheQueueRestarts() throws Exception {
        server.status = 500;
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).post(server.url("/log"), "{\"step\":\"one\"}", false, null);
        LocalServer.waitFor(() -> !queueStore().getString("resend", "").isEmpty());
        assertEquals(1, server.requests.size());

        server.status = 200;
        SdkMgr.handleOnDestroy();
        SdkMgr.init(activity);
        LocalServer.waitFor(() -> server.requests.size() == 2 && queueStore().getAll().size() == 1);
        assertEquals("POST /log\n{\"step\":\"one\"}", server.requests.get(1));
        assertEquals("", queueStore().getString("resend", null));
    }

    @Test
    public void aRequestOutOfRetriesIsDropped() throws Exception {
        server.status = 500;
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = HTTPQueue.METHOD_POST;
        item.url = server.url("/log");
        item.setBody("{}");
        item.leftRetry = 0;
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).addItem(item);
        LocalServer.waitFor(() -> server.requests.size() == 1 && queueStore().getAll().size() == 1);
        assertEquals("", queueStore().getString("resend", null));
    }

    @Test
    public void aFormBodyWithAnRsaKeyGoesEncrypted() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Map<String, String> form = new TreeMap<>();
        form.put("log", "x".repeat(400));
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = HTTPQueue.METHOD_POST;
        item.url = server.url("/log");
        item.setBody(form);
        item.keyRSA = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).addItem(item);
        LocalServer.waitFor(() -> server.requests.size() == 1);

        byte[] sent = Base64.decode(server.requests.get(0).split("\n")[1], Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        StringBuilder plain = new StringBuilder();
        for (int off = 0; off < sent.length; off += 256) {
            plain.append(new String(cipher.doFinal(sent, off, 256), StandardCharsets.UTF_8));
        }
        assertEquals("log=" + "x".repeat(400), plain.toString());
        assertTrue(sent.length > 256);
    }
}
