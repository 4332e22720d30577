package com.netease.mpay.oversea.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * skin.apk (in the test resources) is a skin package, version 2.12.0, that sets
 * netease_mpay_oversea__icon_22 to 30px, signed with a test key whose certificate's MD5 is TEST_CERT.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private static final String TEST_CERT = "57881d8fdf544b4d1f315751296a2d76";
    private MpayTestKit kit;
    private String[] accepted;
    private String firstAccepted;
    private boolean changed;

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(SkinManager.class);
        kit = new MpayTestKit();
        File skin = new File(kit.activity.getFilesDir(), "skin.apk");
        try (InputStream in = getClass().getResourceAsStream("skin.apk")) {
            Files.copy(in, skin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SdkManager.getInstance().setSkinPath(skin.getAbsolutePath());
        Field signatures = SkinVerifier.class.getDeclaredField("SIGNATURES");
        signatures.setAccessible(true);
        accepted = (String[]) signatures.get(null);
        firstAccepted = accepted[0];
    }

    @After
    public void tearDown() {
        accepted[0] = firstAccepted;
        SdkManager.getInstance().setSkinPath(null);
        kit.server.stop();
    }

    private void loadSkin() throws Exception {
        SkinManager.getInstance().init(kit.activity, () -> changed = true);
        MpayTestKit.await(() -> changed);
    }

    @Test
    public void aSkinWithAnAcceptedCertificateLoadsItsResources() throws Exception {
        accepted[0] = TEST_CERT;
        loadSkin();

        assertTrue(SkinManager.getInstance().isSkinActive());
        assertEquals(30, SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__icon_22));
    }

    @Test
    public void aSkinWithAnUnknownCertificateIsRefused() throws Exception {
        loadSkin();

        assertFalse(SkinManager.getInstance().isSkinActive());
        assertEquals(22, SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__icon_22));
    }
}
