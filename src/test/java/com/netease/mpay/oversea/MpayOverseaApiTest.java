package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.ActionThrottle;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.thirdapi.FacebookApi;
import com.netease.mpay.oversea.ui.TransmissionData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The SDK's entry as the game calls it, against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpayOverseaApiTest {
    private MpayTestKit kit;
    private MpayOverseaApi api;

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class, SdkManager.class);
        SdkManager.getSession().reset();
        kit = new MpayTestKit();
        api = new MpayOverseaApi(kit.activity, "udid-test", config());
    }

    @After
    public void tearDown() {
        SdkManager.getSession().reset();
        kit.server.stop();
    }

    private GameConfig config() {
        return new GameConfig(MpayTestKit.GAME_ID, "test_channel", kit.server.url(), GameLanguage.EN, false);
    }

    private AccountDatabase database() {
        return new AccountDatabase(kit.activity, MpayTestKit.GAME_ID);
    }

    /** What shouldAutoLogin answered; the test server's host is confirmed as a user would. */
    private Boolean start() throws Exception {
        final Boolean[] answer = {null};
        api.shouldAutoLogin(should -> answer[0] = should);
        if (!SdkManager.getSession().isConfigLoaded()) {
            clickPositive();
        }
        MpayTestKit.await(() -> answer[0] != null);
        return answer[0];
    }

    private static void clickPositive() throws Exception {
        MpayTestKit.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.netease_mpay_oversea__positive_button) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
    }

    /** A login as the login screens make it: the login task with the channel's params. */
    private LoginInfo logIn(LoginType type, ArrayList<RequestParam> params) throws Exception {
        return kit.logIn(AuthParams.create(type, null, null, null, true, LoginMode.LOGIN, params));
    }

    private LoginInfo logInAsGuest() throws Exception {
        start();
        return logIn(LoginType.GUEST, null);
    }

    private static PaymentRequest purchase() {
        return new PaymentRequest.Builder().setOrderID("game-order-1").setGoodsID("gems_100").setGoodsName("100 gems")
                .setCurrency("USD").setPrice(0.99f).setGoodsCount(1).build();
    }

    /** What a launcher started for result. */
    private Intent nextPage() throws Exception {
        final Intent[] next = {null};
        MpayTestKit.await(() -> (next[0] = shadowOf(kit.activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static TransmissionData.LoginData loginData(Intent intent) {
        return intent.getBundleExtra("data").getParcelable("data");
    }

    @Test
    public void startLoadsTheConfigInitsTheDeviceAndPicksTheHost() throws Exception {
        assertFalse(start());

        assertTrue(SdkManager.getSession().isConfigLoaded());
        assertEquals("udid-test", kit.server.lastParams().get("uuid"));
        assertNotNull(database().getDevice().getDeviceInfo().deviceId);
        MpayTestKit.await(() -> database().getHost().getHostForGame() != null);
        assertEquals(kit.server.url(), database().getHost().getHostForGame().host);
        assertEquals(kit.server.url(), SdkManager.getSettings().currentHost);
    }

    @Test
    public void payMakesTheOrderOpensItsPageAndTellsTheGameItIsUnpaid() throws Exception {
        LoginInfo user = logInAsGuest();
        final int[] result = {0};
        ActionThrottle.resetLocks();
        api.pay(purchase(), code -> result[0] = code);

        Intent page = nextPage();
        assertEquals(23, page.getIntExtra("launch_type", -1));
        assertEquals("100 gems", kit.server.lastParams().get("goods_name"));
        MpayActivity activity = Robolectric.buildActivity(MpayActivity.class, page).setup().get();
        WebView web = activity.findViewById(R.id.netease_mpay_oversea__webview);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(url.getPath().startsWith("/pay/orders/o"));
        assertEquals(user.uid, url.getQueryParameter("user_id"));
        assertNotNull(url.getQueryParameter("sign"));

        activity.onBackPressed();
        MpayTestKit.await(() -> result[0] != 0);
        assertEquals(PaymentCallback.PAY_CANCEL, result[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOrderThatThePaymentServiceMarksPaidIsReportedPaid() throws Exception {
        logInAsGuest();
        final int[] result = {0};
        ActionThrottle.resetLocks();
        api.pay(purchase(), code -> result[0] = code);
        MpayActivity activity = Robolectric.buildActivity(MpayActivity.class, nextPage()).setup().get();

        // The billing service is not here; the test pays the order on the stand-in's books.
        Field books = kit.server.getClass().getDeclaredField("orders");
        books.setAccessible(true);
        for (JSONObject order : ((Map<String, JSONObject>) books.get(kit.server)).values()) {
            order.put("status", "paid");
        }
        activity.onBackPressed();
        MpayTestKit.await(() -> result[0] != 0);
        assertEquals(PaymentCallback.PAY_SUCCESS, result[0]);
    }

    @Test
    public void refreshRenewsTheTokenOfTheLoggedInUser() throws Exception {
        LoginInfo before = logInAsGuest();
        final User[] refreshed = {null};
        ActionThrottle.resetLocks();
        api.refresh(new RefreshCallback() {
            @Override
            public void onSuccess(User user) {
                refreshed[0] = user;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("refresh failed");
            }

            @Override
            public void onLogout() {
                throw new AssertionError("logged out");
            }
        });
        MpayTestKit.await(() -> refreshed[0] != null);

        LoginInfo after = database().getLogin().getLoginInfo();
        assertEquals(before.uid, refreshed[0].uid);
        assertNotEquals(before.token, after.token);
        assertEquals(after.loginToken, refreshed[0].token);
    }

    @Test
    public void logoutClearsTheSessionAndTheThirdPartySignIns() throws Exception {
        start();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", Collections.singleton("public_profile"), Collections.<String>emptySet()));
        AccessToken signIn = AccessToken.getCurrentAccessToken();
        logIn(LoginType.FACEBOOK, new FacebookApi().buildAuthParams(signIn.getUserId(), signIn.getToken()));
        assertNotNull(api.getCurrentUser());

        api.logout();

        assertNull(api.getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(start());
    }

    @Test
    public void roleInfoIsUploadedOncePerChange() throws Exception {
        LoginInfo user = logInAsGuest();
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("nickname", "Hero " + kit.server.url());
        role.put("host_name", "Server 1");

        api.syncRoleInfo(user.uid, role);
        MpayTestKit.await(() -> "r1".equals(kit.server.lastParams().get("role_id")));
        assertEquals("Hero " + kit.server.url(), database().getQuickLogin().find(user.uid).roleName);

        Map<String, String> uploaded = kit.server.lastParams();
        api.syncRoleInfo(user.uid, role);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(uploaded, kit.server.lastParams());

        role.put("host_name", "Server 2");
        api.syncRoleInfo(user.uid, role);
        MpayTestKit.await(() -> kit.server.lastParams() != uploaded);
        assertEquals("Server 2", database().getQuickLogin().find(user.uid).serverName);
    }

    @Test
    public void roleInfoSentForAnotherUserIsStillUploadedForTheRightOne() throws Exception {
        LoginInfo user = logInAsGuest();
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r2");
        role.put("nickname", "Mage " + kit.server.url());

        api.syncRoleInfo("someone else", role);
        api.syncRoleInfo(user.uid, role);
        MpayTestKit.await(() -> "r2".equals(kit.server.lastParams().get("role_id")));
    }

    @Test
    public void queriesAnswerFromWhatIsStored() throws Exception {
        assertFalse(start());
        assertNull(api.getCurrentUser());

        LoginInfo user = logIn(LoginType.GUEST, null);
        User current = api.getCurrentUser();
        assertEquals(user.uid, current.uid);
        assertEquals(database().getDevice().getDeviceInfo().deviceId, current.deviceId);
        assertEquals(User.LOGIN_TYPE_GUEST, current.loginType);
        assertEquals(User.LOGIN_TYPE_GUEST, api.getLastLoginType());
        assertTrue(start());
    }

    @Test
    public void migrateCodeOpensTheSignedPage() throws Exception {
        LoginInfo user = logInAsGuest();
        ActionThrottle.resetLocks();
        api.generateMigrateCode(new MpayLoginCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                throw new AssertionError(errorCode);
            }

            @Override
            public void onLoginSuccess(User user) {
            }

            @Override
            public void onUserLogout() {
            }

            @Override
            public void onDialogFinish(User user) {
            }
        });

        Intent page = nextPage();
        assertEquals(15, page.getIntExtra("launch_type", -1));
        Uri url = Uri.parse(loginData(page).token);
        assertEquals(kit.server.url() + "/user_center/migrate_code/generate", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals(user.uid, url.getQueryParameter("user_id"));
        assertEquals(database().getDevice().getDeviceInfo().deviceId, url.getQueryParameter("device_id"));
        assertEquals(MpayTestKit.GAME_ID, url.getQueryParameter("game_id"));
        assertNotNull(url.getQueryParameter("sign"));
    }

    @Test
    public void settingsTakeEffectWhereTheyAreRead() throws Exception {
        api.setLanguage(GameLanguage.JA);
        api.setSkinPath("/sdcard/skin.apk");
        LoginInfo user = logInAsGuest();
        assertEquals("ja_JP", kit.server.lastParams().get("lang"));
        assertTrue(SdkManager.getInstance().canUseSkin());

        // In debug mode the role upload shows what the server answered.
        api.enableDebugMode(true);
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r9");
        role.put("nickname", "Debugger " + kit.server.url());
        api.syncRoleInfo(user.uid, role);
        MpayTestKit.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__alert_message) != null);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__alert_message);
        assertTrue(shown.getText().toString().startsWith(kit.activity.getString(R.string.netease_mpay_oversea__role_uploaded)));

        GameConfig forbidding = config();
        forbidding.setForbidChannels(new Integer[]{User.LOGIN_TYPE_FACEBOOK});
        api.updateConfig(forbidding);
        assertFalse(SdkManager.getInstance().isChannelAllowed(User.LOGIN_TYPE_FACEBOOK));
        assertTrue(SdkManager.getInstance().isChannelAllowed(User.LOGIN_TYPE_GOOGLE));

        // Asking for the storage permission sends the game to the permission page.
        api.enableRequestSdcardPermission(true);
        api.shouldAutoLogin(should -> {
        });
        assertEquals(20, nextPage().getIntExtra("launch_type", -1));
    }

    /** The user's token, as if the server had dropped it. */
    private void revokeToken(LoginInfo user) {
        user.token = "revoked";
        database().getLogin().saveLogin(user);
    }

    @Test
    public void payRefusesABadRequestNoLoginTooManyCallsAndAStaleLogin() throws Exception {
        start();
        final int[] result = {0};
        ActionThrottle.resetLocks();
        api.pay(new PaymentRequest.Builder().setOrderID("game-order-2").build(), code -> result[0] = code);
        assertEquals(PaymentCallback.PAY_FAILED, result[0]);
        ActionThrottle.resetLocks();
        api.pay(purchase(), code -> result[0] = code);
        assertEquals(PaymentCallback.PAY_REQUIRE_LOGIN, result[0]);
        api.pay(purchase(), code -> result[0] = code);
        assertEquals(PaymentCallback.PAY_UNKNOWN, result[0]);

        revokeToken(logIn(LoginType.GUEST, null));
        result[0] = 0;
        ActionThrottle.resetLocks();
        api.pay(purchase(), code -> result[0] = code);
        MpayTestKit.await(() -> result[0] != 0);
        assertEquals(PaymentCallback.PAY_FAILED, result[0]);
        assertNull(api.getCurrentUser());
    }

    @Test
    public void refreshFailsWithoutALoginAndLogsOutAStaleOne() throws Exception {
        start();
        final String[] outcome = {null};
        RefreshCallback callback = new RefreshCallback() {
            @Override
            public void onSuccess(User user) {
                outcome[0] = "success";
            }

            @Override
            public void onFailure() {
                outcome[0] = "failure";
            }

            @Override
            public void onLogout() {
                outcome[0] = "logout";
            }
        };
        ActionThrottle.resetLocks();
        api.refresh(callback);
        assertEquals("failure", outcome[0]);

        revokeToken(logIn(LoginType.GUEST, null));
        outcome[0] = null;
        ActionThrottle.resetLocks();
        api.refresh(callback);
        MpayTestKit.await(() -> outcome[0] != null);
        assertEquals("logout", outcome[0]);
    }

    @Test
    public void startWithoutTheServerTellsTheGameNotToAutoLogin() throws Exception {
        api.updateConfig(new GameConfig(MpayTestKit.GAME_ID, "test_channel", "http://127.0.0.1:1", GameLanguage.EN, false));
        final Boolean[] answer = {null};
        api.shouldAutoLogin(should -> answer[0] = should);
        clickPositive();
        final String error = kit.activity.getString(R.string.netease_mpay_oversea__login_fetch_config_network_error);
        MpayTestKit.await(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__alert_message);
            return message != null && error.contentEquals(message.getText());
        });
        clickPositive();

        MpayTestKit.await(() -> answer[0] != null);
        assertFalse(answer[0]);
        assertFalse(SdkManager.getSession().isConfigLoaded());
    }

    @Test
    public void aLaunchThatNoPageServesFailsBackToTheCaller() throws Exception {
        final int[] result = {0};
        ActivityLauncher.launchForResult(kit.activity, -1, 99, new TransmissionData.PaymentWebData("o1", code -> result[0] = code));
        MpayActivity page = Robolectric.buildActivity(MpayActivity.class, nextPage()).setup().get();

        assertEquals(PaymentCallback.PAY_UNKNOWN, result[0]);
        assertTrue(page.isFinishing());
    }
}
