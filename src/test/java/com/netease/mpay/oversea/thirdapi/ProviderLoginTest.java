package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.google.android.gms.auth.api.Auth;
import com.linecorp.trident.android.binding.AuthManager;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayActivityStub;
import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.account.request.AccountInfoRequest;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.init.api.DeviceInitRequest;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.z3.android.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Each provider's sign-in, handed to the channel's login request, gives a user of the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {
    private MpayTestKit kit;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class);
        kit = new MpayTestKit();
        deviceId = new RequestExecutor<ActionResult>(kit.activity, MpayTestKit.GAME_ID).request(new DeviceInitRequest()).data;
        Auth.GoogleSignInApi.signOut(null);
        AuthManager.getInstance().signOut();
        // DMM's SDK is set up by the application at start, from the manifest's keys.
        Activity app = kit.activity;
        DmmOlgId.initializeSDK(app, SdkAvailability.getDmmAppId(app), SdkAvailability.getDmmConsumerKey(app),
                SdkAvailability.getDmmConsumerSecret(app), SdkAvailability.getDmmClientId(app),
                SdkAvailability.getDmmClientSecret(app), null, null, null);
        DmmOlgId.getInstance().logout();
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().setEnableRequestPermission(false);
        ThirdPartyAuthTest.signOutEverywhere();
        kit.server.stop();
    }

    /** What a provider told its listener. */
    static class Outcome implements LoginListener {
        volatile boolean done;
        String uid;
        String token;
        LoginError error;

        @Override
        public void onLoginSuccess(String uid, String token) {
            this.uid = uid;
            this.token = token;
            done = true;
        }

        @Override
        public void onLoginFailed(LoginError error) {
            this.error = error;
            done = true;
        }

        Outcome await() throws Exception {
            MpayTestKit.await(() -> done);
            return this;
        }
    }

    /** The channel's login request, as the login flow posts it, with what the provider signed in with. */
    private UserInfo logIn(ThirdPartyLogin provider, Outcome signIn) throws Exception {
        signIn.await();
        assertNull(signIn.error);
        AuthParams auth = AuthParams.create(provider.getPlatform(), null, null, null, false, LoginMode.LOGIN,
                provider.buildAuthParams(signIn.uid, signIn.token));
        UserInfo user = new RequestExecutor<UserInfo>(kit.activity, MpayTestKit.GAME_ID).request(new AccountInfoRequest(deviceId, auth));
        assertNotNull(user.uid);
        assertTrue(provider instanceof TokenApi || user.loginTypes.contains(provider.getPlatform()));
        return user;
    }

    private ShadowActivity.IntentForResult nextPage(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, page.requestCode);
        return page;
    }

    /** The host hands the page's result to the provider, as the login screen does. */
    private void answer(ThirdPartyLogin provider, int requestCode, Activity page) {
        provider.getUiCallback().onActivityResult(requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void googleAndPlayGamesSignInLogInOnTheGooglePath() throws Exception {
        for (ThirdPartyLogin provider : new ThirdPartyLogin[]{new GoogleLogin(LoginMode.LOGIN), new GoogleGamesLogin(LoginMode.LOGIN)}) {
            Outcome signIn = new Outcome();
            provider.login(kit.activity, false, signIn);
            provider.getUiCallback().onActivityResult(32, Activity.RESULT_OK, nextPage(kit.activity, 32).intent);

            UserInfo user = logIn(provider, signIn);
            assertEquals("google_", user.username.substring(0, 7));
            assertEquals(signIn.token, kit.server.lastParams().get("auth_code"));
        }
    }

    @Test
    public void lineSignInLogsIn() throws Exception {
        LineLogin provider = new LineLogin();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        provider.getUiCallback().onActivityResult(91, Activity.RESULT_OK, nextPage(kit.activity, 91).intent);

        logIn(provider, signIn);
        assertEquals("v2.1", kit.server.lastParams().get("line_ver"));
        assertEquals(signIn.token, kit.server.lastParams().get("access_token"));
    }

    @Test
    public void lineGameSignInThroughItsActivityLogsIn() throws Exception {
        LineGameApi provider = new LineGameApi();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        LineGameLoginActivity page = Robolectric.buildActivity(LineGameLoginActivity.class, nextPage(kit.activity, 0).intent).setup().get();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

        assertTrue(page.isFinishing());
        logIn(provider, signIn);
        assertEquals(AuthManager.getInstance().getUserKey(), signIn.uid);
        assertEquals("v3.0", kit.server.lastParams().get("line_game_ver"));
    }

    @Test
    public void wechatCodeFromTheGamesEntryActivityLogsInAsWechat() throws Exception {
        WechatAuthProvider provider = new WechatAuthProvider();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        Intent answer = shadowOf(kit.activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();

        logIn(provider, signIn);
        assertEquals(signIn.token, kit.server.lastParams().get("code"));
        assertEquals(String.valueOf(LoginType.WECHAT.getCode()), kit.server.lastParams().get("account_type"));
    }

    @Test
    public void amazonSignInLogsIn() throws Exception {
        AmazonLoginProvider provider = new AmazonLoginProvider();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);

        logIn(provider, signIn);
        assertEquals(signIn.token, kit.server.lastParams().get("access_token"));
    }

    @Test
    public void amazonSignInRetriedOnTheSameProviderLogsIn() throws Exception {
        AmazonLoginProvider provider = new AmazonLoginProvider();
        provider.login(kit.activity, false, new Outcome());
        Outcome retry = new Outcome();
        provider.login(kit.activity, false, retry);

        logIn(provider, retry);
        assertEquals(retry.token, kit.server.lastParams().get("access_token"));
    }

    @Test
    public void dmmSignInThroughItsActivityLogsIn() throws Exception {
        DmmLoginApi provider = new DmmLoginApi();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        DMMLoginActivity page = Robolectric.buildActivity(DMMLoginActivity.class, nextPage(kit.activity, 0).intent).setup().get();
        shadowOf(page).receiveResult(nextPage(page, 975914).intent, Activity.RESULT_OK, null);
        answer(provider, 0, page);

        logIn(provider, signIn);
        assertEquals(signIn.token, kit.server.lastParams().get("dmm_token"));
    }

    @Test
    public void storedLoginSignsInAgainWithItsToken() throws Exception {
        AmazonLoginProvider amazon = new AmazonLoginProvider();
        Outcome first = new Outcome();
        amazon.login(kit.activity, false, first);
        UserInfo user = logIn(amazon, first);
        new AccountDatabase(kit.activity, MpayTestKit.GAME_ID).getLogin().saveLogin(new LoginInfo.Builder(user.uid,
                user.token, user.username, user.username, LoginType.AMAZON, null, user.loginTypes, false).build());

        TokenApi provider = new TokenApi();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        assertEquals(user.uid, logIn(provider, signIn).uid);
        assertEquals(String.valueOf(LoginType.AMAZON.getCode()), kit.server.lastParams().get("account_type"));
    }

    @Test
    public void cancelAndFailureReachTheListenerWithTheirError() throws Exception {
        GoogleLogin google = new GoogleLogin(LoginMode.LOGIN);
        Outcome cancelled = new Outcome();
        google.login(kit.activity, false, cancelled);
        nextPage(kit.activity, 32);
        google.getUiCallback().onActivityResult(32, Activity.RESULT_CANCELED, null);
        assertEquals(LoginError.Status.LOGIN_CANCEL, cancelled.await().error.status);
        assertEquals(12501, (int) cancelled.error.code);

        LineLogin line = new LineLogin();
        Outcome lineFailed = new Outcome();
        line.login(kit.activity, false, lineFailed);
        nextPage(kit.activity, 91);
        line.getUiCallback().onActivityResult(91, Activity.RESULT_CANCELED, null);
        assertEquals(LoginError.Status.LOGIN_FAILED, lineFailed.await().error.status);

        LineGameApi lineGame = new LineGameApi();
        Outcome lineGameFailed = new Outcome();
        lineGame.login(kit.activity, false, lineGameFailed);
        LineGameLoginActivity linePage = Robolectric.buildActivity(LineGameLoginActivity.class, nextPage(kit.activity, 0).intent).setup().get();
        shadowOf(linePage).receiveResult(shadowOf(linePage).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(LineGameLoginActivity.LOGIN_FAILED, (int) lineGameFailed.await().error.code);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(linePage).getResultCode());

        WechatAuthProvider wechat = new WechatAuthProvider();
        Outcome forged = new Outcome();
        wechat.login(kit.activity, false, forged);
        Intent answer = shadowOf(kit.activity).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer.putExtra("state", "forged")).create();
        assertEquals(LoginError.Status.LOGIN_FAILED, forged.await().error.status);

        DmmLoginApi dmm = new DmmLoginApi();
        Outcome dmmCancelled = new Outcome();
        dmm.login(kit.activity, false, dmmCancelled);
        DMMLoginActivity dmmPage = Robolectric.buildActivity(DMMLoginActivity.class, nextPage(kit.activity, 0).intent).setup().get();
        shadowOf(dmmPage).receiveResult(nextPage(dmmPage, 975914).intent, Activity.RESULT_CANCELED, null);
        answer(dmm, 0, dmmPage);
        assertEquals(LoginError.Status.LOGIN_FAILED, dmmCancelled.await().error.status);
    }

    @Test
    public void silentSignInAnswersFromTheSavedSignIn() throws Exception {
        Outcome none = new Outcome();
        new GoogleLogin(LoginMode.REFRESH).connectSignIn(kit.activity, none);
        assertEquals(LoginError.Status.LOGIN_FAILED, none.await().error.status);

        GoogleLogin google = new GoogleLogin(LoginMode.LOGIN);
        Outcome signIn = new Outcome();
        google.login(kit.activity, false, signIn);
        google.getUiCallback().onActivityResult(32, Activity.RESULT_OK, nextPage(kit.activity, 32).intent);
        Outcome again = new Outcome();
        new GoogleLogin(LoginMode.REFRESH).connectSignIn(kit.activity, again);
        assertEquals(signIn.await().uid, again.await().uid);
        logIn(google, again);

        LineLogin line = new LineLogin();
        Outcome lineSignIn = new Outcome();
        line.login(kit.activity, false, lineSignIn);
        line.getUiCallback().onActivityResult(91, Activity.RESULT_OK, nextPage(kit.activity, 91).intent);
        Outcome lineAgain = new Outcome();
        new LineLogin().loginWithSavedToken(kit.activity, lineAgain);
        assertEquals(lineSignIn.await().token, lineAgain.await().token);

        Outcome amazonAgain = new Outcome();
        new AmazonLoginProvider().login(kit.activity, false, new Outcome());
        new AmazonLoginProvider().loginDefault(kit.activity, amazonAgain);
        logIn(new AmazonLoginProvider(), amazonAgain);
    }

    @Test
    public void lineGameAuthCheckAnswersFromTheSignedInUser() throws Exception {
        LineGameApi provider = new LineGameApi();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        LineGameLoginActivity page = Robolectric.buildActivity(LineGameLoginActivity.class, nextPage(kit.activity, 0).intent).setup().get();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        String bound = "[\"" + signIn.await().uid + "\"]";

        int[] valid = new int[1];
        new LineGameApi().checkAuth(kit.activity, bound, (code, ok) -> valid[0] = ok ? code : -code);
        MpayTestKit.await(() -> valid[0] != 0);
        assertEquals(300, valid[0]);

        int[] failed = new int[1];
        String[] synced = new String[1];
        SyncApiAuthCallback sync = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                synced[0] = uid;
            }

            @Override
            public void onFailure(int code) {
                failed[0] = code;
            }
        };
        new LineGameApi().checkAuthSync(kit.activity, "[\"someone else\"]", sync);
        Robolectric.buildActivity(LineGameLoginActivity.class, nextPage(kit.activity, 0).intent).setup();
        MpayTestKit.await(() -> failed[0] != 0);
        assertEquals(203, failed[0]);
        assertNull(synced[0]);
        assertFalse("a mismatched user is signed out", AuthManager.getInstance().isAuthorized());

        int[] invalid = new int[1];
        new LineGameApi().checkAuth(kit.activity, bound, (code, ok) -> invalid[0] = ok ? code : -code);
        MpayTestKit.await(() -> invalid[0] != 0);
        assertEquals(-303, invalid[0]);
    }

    /** A sign-in page, answered as its user would, handed back to the provider as the login screen does. */
    private void answerNextPage(ThirdPartyLogin provider, int resultCode) {
        ShadowActivity.IntentForResult page = shadowOf(kit.activity).getNextStartedActivityForResult();
        provider.getUiCallback().onActivityResult(page.requestCode, resultCode, page.intent);
    }

    @Test
    public void facebookTwitterAndVkSignInLogInOnTheirPaths() throws Exception {
        String[] credentials = {"access_token", "auth_credential", "access_token"};
        ThirdPartyLogin[] providers = {new FacebookApi(), new TwitterAuthProvider(), new VkAuthProvider()};
        for (int i = 0; i < providers.length; i++) {
            Outcome signIn = new Outcome();
            providers[i].login(kit.activity, false, signIn);
            answerNextPage(providers[i], Activity.RESULT_OK);

            UserInfo user = logIn(providers[i], signIn);
            assertEquals(providers[i].getPlatform().name().toLowerCase() + "_", user.username.substring(0, user.username.indexOf('_') + 1));
            assertEquals(signIn.token, kit.server.lastParams().get(credentials[i]));
        }
    }

    @Test
    public void nintendoSignInThroughTheRedirectPageLogsInWithItsLoginCode() throws Exception {
        AuthInfo device = new AuthInfo();
        device.deviceId = deviceId;
        new AccountDatabase(kit.activity, MpayTestKit.GAME_ID).getDevice().saveDeviceInfo(device);
        NintendoApi provider = new NintendoApi();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        ActivityController<MpayActivityStub> page = Robolectric.buildActivity(MpayActivityStub.class, nextPage(kit.activity, 101).intent).setup();
        shadowOf(kit.activity).getNextStartedActivity();
        page.windowFocusChanged(true);
        MpayTestKit.await(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        page.pause().stop().restart().start().resume();

        assertTrue(page.get().isFinishing());
        assertEquals(signIn.await().uid, shadowOf(page.get()).getResultIntent().getStringExtra("login_code"));
        assertTrue(browser.getDataString().endsWith("/login_code/" + signIn.uid));
        logIn(provider, signIn);
        assertEquals(signIn.uid, kit.server.lastParams().get("login_code"));
    }

    @Test
    public void guestSignInAsksForStorageFirstThenLogsInAsTheDevicesGuestEvenIfRefused() throws Exception {
        SdkManager.getInstance().setEnableRequestPermission(true);
        GuestLogin provider = new GuestLogin();
        Outcome signIn = new Outcome();
        provider.login(kit.activity, false, signIn);
        Intent request = shadowOf(kit.activity).getNextStartedActivity();
        assertEquals(20, request.getIntExtra("launch_type", 0));
        MpayActivity page = Robolectric.buildActivity(MpayActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.netease.mpay.oversea.R.id.netease_mpay_oversea__positive_button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        UserInfo user = logIn(provider, signIn);
        assertEquals("guest_" + deviceId.substring(1, 9), user.username);
    }

    @Test
    public void cancelAndFailureOfTheRedirectAndSdkPagesReachTheListener() throws Exception {
        FacebookApi facebook = new FacebookApi();
        Outcome fbCancelled = new Outcome();
        facebook.login(kit.activity, false, fbCancelled);
        answerNextPage(facebook, Activity.RESULT_CANCELED);
        assertEquals(LoginError.Status.LOGIN_CANCEL, fbCancelled.await().error.status);

        ThirdPartyLogin[] failing = {new FacebookApi(), new TwitterAuthProvider(), new VkAuthProvider()};
        for (ThirdPartyLogin provider : failing) {
            Outcome failed = new Outcome();
            provider.login(kit.activity, false, failed);
            answerNextPage(provider, Activity.RESULT_FIRST_USER);
            assertEquals(LoginError.Status.LOGIN_FAILED, failed.await().error.status);
        }

        kit.server.stop();
        shadowOf(kit.activity).clearNextStartedActivities();
        NintendoApi nintendo = new NintendoApi();
        Outcome nintendoFailed = new Outcome();
        nintendo.login(kit.activity, false, nintendoFailed);
        ActivityController<MpayActivityStub> page = Robolectric.buildActivity(MpayActivityStub.class, nextPage(kit.activity, 101).intent).setup();
        shadowOf(kit.activity).getNextStartedActivity();
        page.windowFocusChanged(true);
        assertEquals(LoginError.Status.LOGIN_FAILED, nintendoFailed.await().error.status);
        assertTrue(page.get().isFinishing());
        assertNull(shadowOf(page.get()).getNextStartedActivity());

        // back pressed before the page got anywhere: the login hears it failed
        Outcome backed = new Outcome();
        nintendo.login(kit.activity, false, backed);
        ActivityController<MpayActivityStub> left = Robolectric.buildActivity(MpayActivityStub.class, nextPage(kit.activity, 101).intent).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertEquals(LoginError.Status.LOGIN_FAILED, backed.await().error.status);
    }
}
