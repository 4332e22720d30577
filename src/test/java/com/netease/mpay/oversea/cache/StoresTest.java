package com.netease.mpay.oversea.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.service.AccountDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private MpayTestKit kit;

    @Before
    public void setUp() throws Exception {
        restart();
        kit = new MpayTestKit();
    }

    @After
    public void tearDown() {
        kit.server.stop();
    }

    private static void restart() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class);
    }

    private AccountDatabase database() {
        return new AccountDatabase(kit.activity, MpayTestKit.GAME_ID);
    }

    private static LoginInfo login(String uid, String token, LoginType type) {
        return new LoginInfo.Builder(uid, token, "lt_" + uid, "acc_" + uid, type, null, null, true).build();
    }

    private static AuthInfo device(String id) {
        AuthInfo device = new AuthInfo();
        device.deviceId = id;
        return device;
    }

    @Test
    public void deviceAndLoginRecordsSurviveARestart() throws Exception {
        database().getDevice().saveDeviceInfo(device("d1"));
        database().getLogin().saveLogin(login("10001", "tok", LoginType.GOOGLE));
        restart();

        assertEquals("d1", database().getDevice().getDeviceInfo().deviceId);
        LoginInfo back = database().getLogin().getLoginInfo();
        assertEquals("10001", back.uid);
        assertEquals("tok", back.token);
        assertEquals("acc_10001", back.account);
        assertEquals(LoginType.GOOGLE, back.loginType);
        assertEquals(LoginType.GOOGLE, database().getLogin().getLoginType());
        AccountResult account = database().getQuickLogin().find("10001");
        assertEquals("tok", account.token);
        assertFalse(account.isDeleted());
    }

    @Test
    public void aDeletedAccountStaysDeletedUntilItLogsInAgain() throws Exception {
        database().getLogin().saveLogin(login("10001", "tok", LoginType.GUEST));
        database().getQuickLogin().delete("10001");
        database().getLogin().logout();
        restart();

        assertTrue(database().getQuickLogin().find("10001").isDeleted());
        database().getLogin().saveLogin(login("10001", "tok2", LoginType.GUEST));
        assertFalse(database().getQuickLogin().find("10001").isDeleted());
    }

    @Test
    public void logoutKeepsAGuestWithoutTokenAndForgetsOthers() throws Exception {
        database().getLogin().saveLogin(login("10001", "tok", LoginType.GUEST));
        database().getLogin().logout();
        restart();
        LoginInfo guest = database().getLogin().getLoginInfo();
        assertEquals("10001", guest.uid);
        assertNull(guest.token);
        assertTrue(guest.needVerify);

        database().getLogin().saveLogin(login("10002", "tok", LoginType.FACEBOOK));
        assertEquals("10002", database().getLogin().getLoginInfo().uid);
        database().getLogin().logout();
        restart();
        assertNull(database().getLogin().getLoginInfo());
    }

    @Test
    public void deviceComesBackFromTheStorageCopyOnlyWithPermission() throws Exception {
        shadowOf(kit.activity.getApplication()).grantPermissions(STORAGE);
        database().getDevice().saveDeviceInfo(device("d1"));
        String prefs = "com.netease.mpay." + CryptoUtil.encode(CryptoUtil.digest(MpayTestKit.GAME_ID.getBytes()));
        kit.activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();

        shadowOf(kit.activity.getApplication()).denyPermissions(STORAGE);
        restart();
        assertNull(database().getDevice().getDeviceInfo());

        shadowOf(kit.activity.getApplication()).grantPermissions(STORAGE);
        restart();
        assertEquals("d1", database().getDevice().getDeviceInfo().deviceId);
    }

    @Test
    public void aTamperedRecordReadsAsEmpty() throws Exception {
        database().getDevice().saveDeviceInfo(device("d1"));
        String prefs = "com.netease.mpay." + CryptoUtil.encode(CryptoUtil.digest(MpayTestKit.GAME_ID.getBytes()));
        kit.activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putString("dev", CryptoUtil.encode(CryptoUtil.randomBytes(64))).commit();
        restart();

        AuthInfo back = database().getDevice().getDeviceInfo();
        assertNotNull(back);
        assertNull(back.deviceId);
    }
}
