package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.ActionThrottle;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.callback.PageCallback;
import com.netease.mpay.stub.AccountServer;
import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** The main channel as the game calls it through SdkMgr, on the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkNeteaseGlobalTest {
    private AccountServer server;
    private Game game;
    private SdkNeteaseGlobal global;

    @Before
    public void start() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class, SdkManager.class);
        SdkManager.getSession().reset();
        ActionThrottle.resetLocks();
        server = AccountServer.start(0);
        // This run's DOMAIN is the stand-in; the channel starts on it.
        game = new Game("DOMAIN", server.url());
        global = (SdkNeteaseGlobal) SdkMgr.getInst();
    }

    @After
    public void stop() {
        OrderInfo.getProductList().clear();
        game.stop();
        server.stop();
        SdkManager.getSession().reset();
    }

    /** The page that the channel started for a result on the game's activity. */
    private Intent page() {
        ShadowActivity.IntentForResult page = shadowOf(game.activity).getNextStartedActivityForResult();
        assertNotNull("no page was started", page);
        return page.intent;
    }

    private static TransmissionData.LoginData loginData(Intent page) {
        return page.getBundleExtra("data").getParcelable("data");
    }

    private static int launchType(Intent page) {
        return page.getIntExtra("launch_type", -1);
    }

    /** Clicks the button of the dialog on show once it has one. */
    private static void click(int button) throws InterruptedException {
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** A guest login as the login screens make it, stored by the SDK. */
    private String storeGuest() throws Exception {
        final boolean[] done = {false};
        new LoginTask(game.activity, "z3", AuthParams.create(LoginType.GUEST, null, null, null, true, LoginMode.LOGIN, null), false,
                new PageCallback() {
                    @Override public void onCodeResult(int code, ErrorInfo errorInfo) { throw new AssertionError(code); }
                    @Override public void onSuccess(ErrorInfo errorInfo) { throw new AssertionError(errorInfo.message); }
                    @Override public void onStateChanged(String step, UserInfo userInfo, boolean showLoading) { done[0] = true; }
                    @Override public void onFailure(ErrorInfo errorInfo) { throw new AssertionError(errorInfo.message); }
                }).start();
        LocalServer.waitFor(() -> done[0]);
        return new AccountDatabase(game.activity, "z3").getLogin().getLoginInfo().uid;
    }

    /** The game's auto login (LOGIN_TYPE 1): first with nobody stored, then with a stored guest; the guest's uid. */
    private String autoLogin() throws Exception {
        global.setPropInt("LOGIN_TYPE", 1);
        global.login();
        // The stand-in's host is confirmed as a user would.
        click(R.id.netease_mpay_oversea__positive_button);
        Game.waitToHear("loginDone: 10");
        assertEquals(-1, global.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));

        String uid = storeGuest();
        ActionThrottle.resetLocks();
        global.login();
        Intent page = page();
        assertEquals(0, launchType(page));
        Robolectric.buildActivity(MpayActivity.class, page).setup();
        // The guest is asked to bind an account and goes on without.
        click(R.id.netease_mpay_oversea__negative_button);
        Game.waitToHear("loginDone: 0");
        ActionThrottle.resetLocks();
        return uid;
    }

    @Test
    public void autoLoginSetsTheUserAndReachesTheGame() throws Exception {
        String uid = autoLogin();
        assertEquals(uid, global.getLoginUid());
        assertTrue(global.getLoginSession().matches("[0-9a-f]{32}"));
        assertEquals(new AccountDatabase(game.activity, "z3").getDevice().getDeviceInfo().deviceId, global.getDeviceId());
        assertEquals("2", global.getPropStr("BOUND_TYPES"));
        assertEquals("guest", global.getPropStr("BOUND_TYPES_NAME"));
        assertEquals(2, global.getAuthType());
        assertTrue(global.isBinded("guest"));
        assertEquals(0, global.getPropInt("SECURITY_EMAIL_SET", -1));
        assertTrue(global.getPropStr("SAUTH_JSON").contains(global.getDeviceId()));
    }

    @Test
    public void eachLoginTypeOpensItsPage() throws Exception {
        global.setPropInt("LOGIN_TYPE", 0);
        global.login();
        assertEquals(28, launchType(page()));

        global.setPropInt("LOGIN_TYPE", 2);
        global.setPropStr("AUTH_CHANNEL", "facebook");
        ActionThrottle.resetLocks();
        global.login();
        Intent page = page();
        assertEquals(27, launchType(page));
        assertEquals(User.LOGIN_TYPE_FACEBOOK, page.getIntExtra("login_type", -1));
        // LINE Game's plug-in isn't configured: no page.
        global.setPropStr("AUTH_CHANNEL", "linegame");
        ActionThrottle.resetLocks();
        global.login();
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());

        global.setPropInt("LOGIN_TYPE", 3);
        ActionThrottle.resetLocks();
        global.login();
        page = page();
        assertEquals(27, launchType(page));
        assertEquals(LoginType.INHERIT.getCode(), page.getIntExtra("login_type", -1));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        autoLogin();
        SdkMgr.getInst().setPropStr("UIN", global.getLoginUid());
        SdkMgr.getInst().logout();
        Game.waitToHear("logoutDone: 0");
        assertFalse(global.hasLogin());
        assertEquals("", global.getLoginUid());
        assertEquals("not_login", global.getLoginSession());
    }

    @Test
    public void switchAccountGuestBindAndManagerOpenTheirPages() throws Exception {
        autoLogin();
        global.switchAccount();
        Intent page = page();
        assertEquals(7, launchType(page));
        assertEquals("switch", page.getStringExtra("NAV_TAB"));
        // The switch page logs another account in.
        loginData(page).getCallback().onLoginSuccess(new User("u2", "t2", User.LOGIN_TYPE_FACEBOOK, "d2", "", new int[]{4}));
        Game.waitToHear("loginDone: 0", 2);
        assertEquals("u2", global.getLoginUid());
        assertEquals("facebook", global.getAuthTypeName());

        ActionThrottle.resetLocks();
        global.guestBind();
        page = page();
        assertEquals("bind", page.getStringExtra("NAV_CONTENT"));
        // A bind changes the account's bound types: loginDone 13.
        loginData(page).getCallback().onDialogFinish(new User("u2", "t2", User.LOGIN_TYPE_FACEBOOK, "d2", "", new int[]{1, 4}));
        Game.waitToHear("loginDone: 13");
        assertEquals("2,4", global.getPropStr("BOUND_TYPES"));

        ActionThrottle.resetLocks();
        global.openManager();
        page = page();
        assertEquals("home", page.getStringExtra("NAV_CONTENT"));
        // Logging out in the user centre: logoutDone 3.
        // Closing it is no failed login; logging out there is logoutDone 3.
        MpayLoginCallback center = loginData(page).getCallback();
        int heard = Game.heard().size();
        center.onFailure(1005, "closed");
        assertEquals(heard, Game.heard().size());
        center.onUserLogout();
        Game.waitToHear("logoutDone: 3");
        assertEquals("", global.getLoginUid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkOrderThroughTheOrderChannelIsUnpaid() throws Exception {
        OrderInfo.ProductInfo product = new OrderInfo.ProductInfo();
        product.name = "100 gems";
        product.price = 0.99f;
        product.currency = "USD";
        product.sdkPids.put("google_play", "z3.gem");
        OrderInfo.getProductList().put("gem", product);
        OrderInfo order = new OrderInfo("gem");
        order.setOrderId("o1");
        // Google Play's billing is the configured order channel; its stand-in answers unpaid.
        global.checkOrder(order);
        assertEquals("google_play", order.getOrderChannel());
        assertEquals(3, order.getOrderStatus());
        Game.waitToHear("checkOrderDone: " + order);

        // With no pay plug-in, mpay's own payment; the stand-in's order stays unpaid.
        Field plugins = SdkBase.class.getDeclaredField("sdkInstMap");
        plugins.setAccessible(true);
        ((Map<String, SdkBase>) plugins.get(null)).remove("google_play");
        autoLogin();
        OrderInfo own = new OrderInfo("gem");
        own.setOrderId("o2");
        global.checkOrder(own);
        LocalServer.waitFor(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null);
        Intent page = page();
        assertEquals(23, launchType(page));
        assertEquals("100 gems", server.lastParams().get("goods_name"));
        MpayActivity pay = Robolectric.buildActivity(MpayActivity.class, page).setup().get();
        pay.onBackPressed();
        LocalServer.waitFor(() -> own.getOrderStatus() != 0);
        // The user left the unpaid order's page: 2002, the order is status 11.
        assertEquals(11, own.getOrderStatus());
        assertTrue(Game.heard().contains("checkOrderDone: " + own));
    }

    @Test
    public void roleUploadAndExtendFuncAnswers() throws Exception {
        String uid = autoLogin();
        global.setPropStr("USERINFO_UID", "role-" + uid);
        global.setPropStr("USERINFO_NAME", "Hero of " + server.url());
        global.upLoadUserInfo();
        LocalServer.waitFor(() -> ("role-" + uid).equals(server.lastParams().get("role_id")));

        String[][] answers = {
                {"{\"methodId\":\"getLastLoginType\"}", "{\"methodId\":\"getLastLoginType\",\"result\":\"guest\"}"},
                {"{\"methodId\":\"shouldAutoLogin\"}", "{\"methodId\":\"shouldAutoLogin\",\"result\":true}"},
                {"{\"methodId\":\"getCurrentUser\"}", "{\"methodId\":\"getCurrentUser\",\"result\":true,\"uid\":\"" + uid},
                {"{\"methodId\":\"refreshUser\"}", "{\"methodId\":\"refreshUser\",\"result\":true,\"uid\":\"" + uid},
                {"{\"methodId\":\"isThirdPartyAuthValid\",\"AUTH_CHANNEL\":\"facebook\"}", "{\"methodId\":\"isThirdPartyAuthValid\",\"AUTH_CHANNEL\":\"facebook\",\"status\":302,\"isValid\":false}"},
                {"{\"methodId\":\"getThirdPartyCredentials\",\"AUTH_CHANNEL\":\"facebook\"}", "{\"methodId\":\"getThirdPartyCredentials\",\"AUTH_CHANNEL\":\"facebook\",\"code\":202}"},
                {"{\"methodId\":\"uploadEmail\",\"email\":\"a@b.example\"}", "{\"methodId\":\"uploadEmail\",\"email\":\"a@b.example\",\"result\":true"},
        };
        for (String[] call : answers) {
            int before = Game.heard().size();
            ActionThrottle.resetLocks();
            SdkMgr.getInst().ntExtendFunc(call[0]);
            LocalServer.waitFor(() -> Game.heard().size() > before);
            assertTrue(Game.heard().get(before), Game.heard().get(before).startsWith("extendFuncCall: " + call[1]));
        }
        // Feedback opens its page, which answers when it closes.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"openFeedback\"}");
        Intent page = page();
        assertEquals(26, launchType(page));
        Robolectric.buildActivity(MpayActivity.class, page).setup().get().onBackPressed();
        Game.waitToHear("extendFuncCall: {\"methodId\":\"openFeedback\",\"result\":false}");

        int before = Game.heard().size();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setForbidChannels\",\"channels\":[\"twitter\",\"google\"]}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"noSuchMethod\"}");
        assertFalse(SdkManager.getInstance().isChannelAllowed(User.LOGIN_TYPE_TWITTER));
        assertFalse(SdkManager.getInstance().isChannelAllowed(User.LOGIN_TYPE_GOOGLE));
        assertTrue(SdkManager.getInstance().isChannelAllowed(User.LOGIN_TYPE_FACEBOOK));
        assertEquals(before, Game.heard().size());
    }

    @Test
    public void theAppsStartRunsTheAccountSdksApplication() {
        assertTrue(Game.logs("UniSDK netease_global").contains("handleOnApplicationOnCreate..."));
        // DMM's sign-in is set up: it can log in.
        assertTrue(DmmOlgId.getInstance().login(game.activity));
    }
}
