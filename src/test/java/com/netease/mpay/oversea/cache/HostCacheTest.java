package com.netease.mpay.oversea.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.init.HostSpeedTester;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.service.AccountDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostCacheTest {
    private static final String DEAD_HOST = "http://127.0.0.1:1";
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

    private void probe(String... domains) {
        GameConfig2.HostConfig config = new GameConfig2.HostConfig();
        config.version = "7";
        config.expireTime = 60;
        for (String domain : domains) {
            config.domains.add(domain);
        }
        new HostSpeedTester(kit.activity, MpayTestKit.GAME_ID, config).run();
    }

    @Test
    public void keepsTheFastestHostTheProbeFound() {
        SdkManager.getSettings().currentHost = DEAD_HOST;
        probe(DEAD_HOST, kit.server.url());

        com.netease.mpay.oversea.login.model.HostCache best = hosts().getHostForGame();
        assertEquals(kit.server.url(), best.host);
        assertEquals("7", best.version);
        assertEquals(kit.server.url(), SdkManager.getSettings().currentHost);

        hosts().removeHost();
        assertNull(hosts().getHostForGame());
    }

    @Test
    public void noDomainsFallBackToTheGamesHost() {
        SdkManager.getSettings().currentHost = DEAD_HOST;
        probe();

        assertEquals(kit.server.url(), hosts().getHostForGame().host);
        assertEquals(kit.server.url(), SdkManager.getSettings().currentHost);
    }
}
