package com.netease.mpay.oversea.image.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.netease.mpay.oversea.MpayTestKit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
    private MpayTestKit kit;
    private volatile Boolean loaded;
    private Bitmap bitmap;

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(BitmapCache.class);
        kit = new MpayTestKit();
        BitmapCache.getInstance().init(kit.activity, MpayTestKit.GAME_ID);
    }

    @After
    public void tearDown() {
        kit.server.stop();
    }

    /** Puts a 40x30 PNG on the stand-in's file host and gives its url. */
    private String servedIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection conn = (HttpURLConnection) new URL(kit.server.url() + "/filepicker/upload").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(png.toByteArray());
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getString("url");
        }
    }

    private void load(String url) throws Exception {
        loaded = null;
        assertTrue(BitmapCache.getInstance().load(url, (success, key, result) -> {
            bitmap = result;
            loaded = success;
        }));
        MpayTestKit.await(() -> loaded != null);
    }

    @Test
    public void iconsLoadFromALocalUrlAndThenFromTheFileCache() throws Exception {
        String url = servedIcon();
        load(url);
        assertTrue(loaded);
        assertEquals(40, bitmap.getWidth());

        kit.server.stop();
        MpayTestKit.restart(BitmapCache.class);
        BitmapCache.getInstance().init(kit.activity, MpayTestKit.GAME_ID);
        Bitmap cached = BitmapCache.getInstance().getBitmap(url, 0, 0);
        assertNotNull(cached);
        assertEquals(30, cached.getHeight());
    }

    @Test
    public void anIconAlreadyOnDiskLoadsAfterARestart() throws Exception {
        String url = servedIcon();
        load(url);
        kit.server.stop();
        MpayTestKit.restart(BitmapCache.class);
        BitmapCache.getInstance().init(kit.activity, MpayTestKit.GAME_ID);

        load(url);
        assertTrue(loaded);
        assertEquals(40, bitmap.getWidth());
    }

    @Test
    public void aUrlThatFailedIsNotTriedAgain() throws Exception {
        String url = kit.server.url() + "/files/missing";
        load(url);
        assertFalse(loaded);
        assertNull(BitmapCache.getInstance().getBitmap(url, 0, 0));
        assertFalse(BitmapCache.getInstance().load(url, null));

        // a host that takes the connection and sends nothing fails too
        try (ServerSocket silent = new ServerSocket(0)) {
            load("http://localhost:" + silent.getLocalPort() + "/icon.png");
            assertFalse(loaded);
        }
    }
}
