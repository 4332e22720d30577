package com.netease.mpay.oversea.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.service.AccountDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostCacheTest {
    private MpayTestKit kit;

    @Before
    public void setUp() throws Exception {
        kit = new MpayTestKit();
    }

    @After
    public void tearDown() {
        kit.server.stop();
    }

    private HostCache hosts() {
        return new AccountDatabase(kit.activity, MpayTestKit.GAME_ID).getHost();
    }

    private static com.netease.mpay.oversea.login.model.HostCache probed(String gameId, String host, String version) {
        com.netease.mpay.oversea.login.model.HostCache entry = new com.netease.mpay.oversea.login.model.HostCache();
        entry.gameId = gameId;
        entry.host = host;
        entry.version = version;
        entry.expireAt = 12345L;
        return entry;
    }

    @Test
    public void keepsTheFastestHostTheProbeFoundForThisGame() {
        hosts().putHost(probed("g_other", "http://127.0.0.1:9", "1"));
        hosts().putHost(probed(MpayTestKit.GAME_ID, "http://127.0.0.1:7", "1"));
        hosts().putHost(probed(MpayTestKit.GAME_ID, "http://127.0.0.1:8", "2"));

        com.netease.mpay.oversea.login.model.HostCache best = hosts().getHostForGame();
        assertEquals("http://127.0.0.1:8", best.host);
        assertEquals("2", best.version);
        assertEquals(12345L, best.expireAt);

        hosts().removeHost();
        assertNull(hosts().getHostForGame());
    }
}
