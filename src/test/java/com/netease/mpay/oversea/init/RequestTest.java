package com.netease.mpay.oversea.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.MpayTestKit.Result;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.auth.model.Flag;
import com.netease.mpay.oversea.auth.task.TokenTask;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.HostCache;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.service.AccountDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private MpayTestKit kit;

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class);
        kit = new MpayTestKit();
    }

    @After
    public void tearDown() {
        kit.server.stop();
    }

    private AccountDatabase database() {
        return new AccountDatabase(kit.activity, MpayTestKit.GAME_ID);
    }

    @Test
    public void requestIsSignedWithCommonParamsAndParsed() throws Exception {
        Result<GameConfig2> result = new Result<>();
        new ConfigLoadTask(kit.activity, MpayTestKit.GAME_ID, false, result).start();
        result.await();

        assertNotNull(result.data);
        assertTrue(result.data.channelMap.get(LoginType.GUEST).enabled);
        assertEquals(Collections.singletonList(kit.server.url()), result.data.hostConfig.domains);
        Map<String, String> params = kit.server.lastParams();
        assertEquals(MpayTestKit.GAME_ID, params.get("game_id"));
        assertEquals("a", params.get("cp"));
        assertEquals("en_US", params.get("lang"));
        assertEquals("test_channel", params.get("app_channel"));
        assertNotNull(params.get("sign"));
    }

    @Test
    public void serverErrorReachesCallbackAsErrorInfo() throws Exception {
        Result<ActionResult> device = new Result<>();
        new HostLoadTask(kit.activity, MpayTestKit.GAME_ID, device).start();
        device.await();

        Result<Flag> result = new Result<>();
        new TokenTask(kit.activity, MpayTestKit.GAME_ID, null, "no_such_account", result).start();
        result.await();

        assertNull(result.data);
        assertEquals(1004, result.code);
        assertEquals(1004, result.error.code);
        assertEquals("no such account", result.error.message);
    }

    @Test
    public void networkFailureReachesCallbackAndDropsTheProbedHost() throws Exception {
        shadowOf(kit.activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        HostCache probed = new HostCache();
        probed.gameId = MpayTestKit.GAME_ID;
        probed.host = "http://127.0.0.1:1";
        database().getHost().putHost(probed);
        SdkManager.getSettings().currentHost = probed.host;

        Result<GameConfig2> result = new Result<>();
        new ConfigLoadTask(kit.activity, MpayTestKit.GAME_ID, false, result).start();
        result.await();

        assertEquals(10002, result.code);
        assertTrue(result.error.isAccountNotExist());
        assertEquals(kit.activity.getString(R.string.netease_mpay_oversea__login_fetch_config_network_error), result.error.message);
        assertNull(database().getHost().getHostForGame());
        assertEquals(kit.server.url(), SdkManager.getSettings().currentHost);
    }

    @Test
    public void deviceIsInitOnceAndDroppedWhenTheServerForgetsIt() throws Exception {
        Result<ActionResult> first = new Result<>();
        new HostLoadTask(kit.activity, MpayTestKit.GAME_ID, first).start();
        first.await();
        String deviceId = database().getDevice().getDeviceInfo().deviceId;
        assertEquals(deviceId, first.data.data);

        kit.server.lastParams().clear();
        Result<ActionResult> second = new Result<>();
        new HostLoadTask(kit.activity, MpayTestKit.GAME_ID, second).start();
        second.await();
        assertEquals(deviceId, second.data.data);
        assertTrue("no second device init", kit.server.lastParams().isEmpty());

        AuthInfo stale = new AuthInfo();
        stale.deviceId = "d_forgotten";
        database().getDevice().saveDeviceInfo(stale);
        Result<Flag> result = new Result<>();
        new TokenTask(kit.activity, MpayTestKit.GAME_ID, null, "any", result).start();
        result.await();
        assertEquals(2002, result.code);
        assertNull(database().getDevice().getDeviceInfo().deviceId);
    }
}
