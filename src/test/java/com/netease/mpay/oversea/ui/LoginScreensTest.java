package com.netease.mpay.oversea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.l.task.QuickLoginUpdateTask;
import com.netease.mpay.oversea.thirdapi.FacebookApi;
import com.netease.mpay.oversea.ui.channel.QuickLoginDialog;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.ActionThrottle;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.ui.channel.MoreChannelDialogFragment;
import com.netease.mpay.oversea.widget.WindowUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The login screens as the game reaches them through MpayOverseaApi, against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private MpayTestKit kit;
    private MpayOverseaApi api;
    private final Result result = new Result();

    /** What the game was told. */
    static class Result implements MpayLoginCallback {
        User user;
        int failure;

        @Override
        public void onFailure(int code, String message) {
            failure = code;
        }

        @Override
        public void onLoginSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onUserLogout() {
        }

        @Override
        public void onDialogFinish(User user) {
        }

        boolean told() {
            return user != null || failure != 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class, SdkManager.class);
        SdkManager.getSession().reset();
        kit = new MpayTestKit();
        api = new MpayOverseaApi(kit.activity, "udid-test", new GameConfig(MpayTestKit.GAME_ID, "test_channel", kit.server.url(), GameLanguage.EN, false));
        final Boolean[] loaded = {null};
        api.shouldAutoLogin(should -> loaded[0] = should);
        if (!SdkManager.getSession().isConfigLoaded()) {
            // the test server's host is confirmed as a user would
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        }
        MpayTestKit.await(() -> loaded[0] != null);
        assertTrue(SdkManager.getSession().isConfigLoaded());
        ActionThrottle.resetLocks();
    }

    @After
    public void tearDown() {
        SdkManager.getSession().reset();
        kit.server.stop();
    }

    private AccountDatabase database() {
        return new AccountDatabase(kit.activity, MpayTestKit.GAME_ID);
    }

    private Intent nextPage() throws Exception {
        final Intent[] next = {null};
        MpayTestKit.await(() -> (next[0] = shadowOf(kit.activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static MpayActivity open(Intent page) {
        MpayActivity activity = Robolectric.buildActivity(MpayActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A user's tap: buttons ignore taps that come too close together. */
    private static void tap(View view) {
        ReflectionHelpers.setStaticField(WindowUtils.ThrottledClickListener.class, "lastClickTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theLoginPageShowsTheEnabledChannelsAndMoreOpensTheOthers() throws Exception {
        api.login(result);
        Intent intent = nextPage();
        assertEquals(28, intent.getIntExtra("launch_type", -1));
        MpayActivity page = open(intent);

        ViewGroup home = page.findViewById(R.id.netease_mpay_oversea__channel_login_home);
        assertNotNull(home);
        ArrayList<String> shown = texts(home);
        assertTrue(shown.containsAll(Arrays.asList("Google", "Facebook", "More")));
        assertFalse(shown.contains("Guest"));
        tap(button(home, "More"));
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        assertTrue(texts(dialog.getView()).containsAll(Arrays.asList("Twitter", "Steam", "PlayStation Network", "Guest", "Transfer code")));
        assertFalse(result.told());
    }

    /** The page's button that reads this text. */
    private static View button(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.hasOnClickListeners() && texts(child).contains(text)) {
                    return child;
                }
                View found = button(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MpayActivity next(MpayActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return open(intent);
    }

    /** A guest login from the login page, as a new player makes it. */
    private MpayActivity guestFromThePage() throws Exception {
        api.login(result);
        MpayActivity page = open(nextPage());
        tap(button(page.findViewById(R.id.netease_mpay_oversea__channel_login_home), "More"));
        DialogFragment more = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        tap(button(more.getView(), "Guest"));
        MpayActivity login = next(page);
        assertEquals(27, login.getIntent().getIntExtra("launch_type", -1));
        told(result);
        return page;
    }

    /** Waits until the game is told; a guest is asked to bind, and the player does it later. */
    private static void told(Result result) throws Exception {
        MpayTestKit.await(() -> {
            Dialog prompt = ShadowDialog.getLatestDialog();
            View later = prompt != null && prompt.isShowing() ? button(prompt.getWindow().getDecorView(), "Later") : null;
            if (later != null) {
                tap(later);
            }
            return result.told();
        });
    }

    @Test
    public void aNewGuestGetsAnAccountFromTheServerAndTheGameIsToldTheUser() throws Exception {
        MpayActivity page = guestFromThePage();
        assertNotNull(result.user);
        LoginInfo stored = database().getLogin().getLoginInfo();
        assertEquals(stored.uid, result.user.uid);
        assertEquals(User.LOGIN_TYPE_GUEST, result.user.loginType);
        assertTrue(page.isFinishing());
    }

    @Test
    public void autoLoginUsesTheStoredTokenAndAnExpiredOneFallsBackToTheLogin() throws Exception {
        guestFromThePage();
        User guest = result.user;
        Result again = new Result();
        ActionThrottle.resetLocks();
        api.autoLogin(again);
        Intent intent = nextPage();
        assertEquals(0, intent.getIntExtra("launch_type", -1));
        open(intent);
        told(again);
        assertEquals(guest.uid, again.user.uid);

        LoginInfo stale = database().getLogin().getLoginInfo();
        stale.token = "expired";
        database().getLogin().saveLogin(stale);
        Result third = new Result();
        ActionThrottle.resetLocks();
        api.autoLogin(third);
        MpayActivity tokenPage = open(nextPage());
        MpayTestKit.await(tokenPage::isFinishing);
        Intent fallback = shadowOf(tokenPage).getNextStartedActivity();
        assertEquals(27, fallback.getIntExtra("launch_type", -1));
        assertEquals(LoginType.GUEST.getCode(), fallback.getIntExtra("login_type", -1));
        open(fallback);
        told(third);
        assertEquals(guest.uid, third.user.uid);
        assertNotEquals("expired", database().getLogin().getLoginInfo().token);
    }

    /** A login as the login screens make it: the login task with the channel's params. */
    private LoginInfo logIn(LoginType type, ArrayList<RequestParam> params) throws Exception {
        return kit.logIn(AuthParams.create(type, null, null, null, true, LoginMode.LOGIN, params));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void quickLoginListsTheAccountsLogsThePickedOneInAndDeletesOneAfterAsking() throws Exception {
        LoginInfo guest = logIn(LoginType.GUEST, null);
        LoginInfo facebook = logIn(LoginType.FACEBOOK, new FacebookApi().buildAuthParams("fb-1", "fb-token"));
        // an account whose quick login is turned off is not listed
        LoginInfo off = logIn(LoginType.FACEBOOK, new FacebookApi().buildAuthParams("fb-3", "fb-token"));
        MpayTestKit.Result<Object> turnedOff = new MpayTestKit.Result<>();
        new QuickLoginUpdateTask(kit.activity, MpayTestKit.GAME_ID, off.uid, off.token, false, turnedOff).start();
        turnedOff.await();
        api.logout();
        ActionThrottle.resetLocks();
        api.login(result);
        MpayActivity page = open(nextPage());
        tap(button(page.findViewById(R.id.netease_mpay_oversea__channel_login_home), "Quick login"));
        QuickLoginDialog dialog = (QuickLoginDialog) page.getSupportFragmentManager().findFragmentByTag(QuickLoginDialog.class.getSimpleName());
        RecyclerView list = laidOut((RecyclerView) dialog.getView().findViewById(R.id.netease_mpay_oversea__quick_login_list));
        assertEquals(Arrays.asList(facebook.account, guest.account), Arrays.asList(texts(list).get(0), texts(list).get(4)));

        // deleting asks first
        tap(dialog.getView().findViewById(R.id.netease_mpay_oversea__quick_login_edit));
        laidOut(list);
        tap(list.getChildAt(0).findViewById(R.id.netease_mpay_oversea__control));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(facebook.account));
        assertFalse(database().getQuickLogin().find(facebook.uid).isDeleted());
        tap(warning.findViewById(R.id.netease_mpay_oversea__positive_button));
        assertTrue(database().getQuickLogin().find(facebook.uid).isDeleted());
        assertEquals(1, list.getAdapter().getItemCount());

        // picking one logs it in
        tap(dialog.getView().findViewById(R.id.netease_mpay_oversea__quick_login_edit));
        laidOut(list);
        tap(list.getChildAt(0).findViewById(R.id.netease_mpay_oversea__content));
        Intent quick = shadowOf(page).getNextStartedActivity();
        assertEquals(30, quick.getIntExtra("launch_type", -1));
        MpayActivity login = open(quick);
        MpayTestKit.await(login::isFinishing);
        shadowOf(page).receiveResult(quick, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        told(result);
        assertEquals(guest.uid, result.user.uid);
    }

    @Test
    public void anAccountSavedWhileTheMoreListIsOpenIsOfferedForQuickLoginWhenItCloses() throws Exception {
        api.login(result);
        MpayActivity page = open(nextPage());
        View home = page.findViewById(R.id.netease_mpay_oversea__channel_login_home);
        tap(button(home, "More"));
        DialogFragment more = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        logIn(LoginType.GUEST, null);
        tap(more.getView().findViewById(R.id.netease_mpay_oversea__back));
        View quick = button(home, "Quick login");
        assertNotNull(quick);
        tap(quick);
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(QuickLoginDialog.class.getSimpleName()));
    }

    /** The page as the browser would run it: its script's bridge call reaches the SDK as an alert. */
    private static void bridge(WebView web, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String call = html.substring(html.indexOf("JSON.stringify(") + "JSON.stringify(".length(), html.lastIndexOf("));"));
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, call, new JsResult(result -> { })));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel's web login from the page's "more" list, up to its loaded page. */
    private MpayActivity webLogin(String channel) throws Exception {
        api.login(result);
        MpayActivity page = open(nextPage());
        tap(button(page.findViewById(R.id.netease_mpay_oversea__channel_login_home), "More"));
        DialogFragment more = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        tap(button(more.getView(), channel));
        MpayActivity login = next(page);
        MpayTestKit.await(() -> shadowOf((WebView) login.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl() != null);
        return login;
    }

    @Test
    public void webLoginLoadsTheSignedPageAndTheBridgesUserLoginEndsTheFlow() throws Exception {
        MpayActivity login = webLogin("Steam");
        WebView web = login.findViewById(R.id.netease_mpay_oversea__webview);
        String url = shadowOf(web).getLastLoadedUrl();
        Uri signed = Uri.parse(url);
        assertEquals(kit.server.url() + "/web/login/" + LoginType.STEAM.getCode(), url.substring(0, url.indexOf('?')));
        assertEquals(database().getDevice().getDeviceInfo().deviceId, signed.getQueryParameter("device_id"));
        assertNotNull(signed.getQueryParameter("sign"));

        bridge(web, url);
        told(result);
        assertEquals(database().getLogin().getLoginInfo().uid, result.user.uid);
        assertEquals(LoginType.STEAM, database().getLogin().getLoginInfo().loginType);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aGuestLeavingIsGuidedToMakeAMigrateCodeThatIsSavedAsAnImage() throws Exception {
        shadowOf(kit.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn(LoginType.GUEST, null);
        api.channelLogin(LoginType.FACEBOOK.getCode(), result);
        open(nextPage());
        MpayTestKit.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog guidance = ShadowDialog.getLatestDialog();
        assertTrue(texts(guidance.getWindow().getDecorView()).contains(kit.activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_warning)));
        ((EditText) guidance.findViewById(R.id.netease_mpay_oversea__alert_input)).setText("secret123");
        tap(guidance.findViewById(R.id.netease_mpay_oversea__positive_button));
        MpayTestKit.await(() -> ShadowDialog.getLatestDialog() != guidance);

        Dialog code = ShadowDialog.getLatestDialog();
        assertEquals(10, ((TextView) code.findViewById(R.id.netease_mpay_oversea__guest_inherit_code)).getText().length());
        ContentResolver resolver = SdkManager.getInstance().getAppInfo().getContext().getContentResolver();
        MpayTestKit.await(() -> !shadowOf(resolver).getInsertStatements().isEmpty());
        ContentValues image = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", image.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        assertFalse(result.told());
    }

    /** The user reads the error and confirms it. */
    private static void confirm() throws Exception {
        MpayTestKit.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
    }

    @Test
    public void backingOutAndAServerRefusalReachTheFailureCallbackWithTheirCodes() throws Exception {
        api.channelLogin(LoginType.STEAM.getCode(), result);
        MpayActivity steam = open(nextPage());
        MpayTestKit.await(() -> shadowOf((WebView) steam.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl() != null);
        steam.onBackPressed();
        confirm();
        MpayTestKit.await(() -> result.told());
        assertEquals(1000, result.failure);
        assertTrue(steam.isFinishing());

        AuthInfo device = database().getDevice().getDeviceInfo();
        device.deviceId = "d-unknown";
        database().getDevice().saveDeviceInfo(device);
        Result refused = new Result();
        ActionThrottle.resetLocks();
        api.channelLogin(LoginType.GUEST.getCode(), refused);
        open(nextPage());
        confirm();
        MpayTestKit.await(() -> refused.told());
        assertEquals(2002, refused.failure);
        assertNull(refused.user);
    }

    @Test
    public void psnAndMigrateCodeLogInThroughTheirWebPages() throws Exception {
        String psn = null;
        String code = null;
        for (LoginType channel : Arrays.asList(LoginType.PSN, LoginType.INHERIT)) {
            Result told = new Result();
            ActionThrottle.resetLocks();
            if (channel == LoginType.INHERIT) {
                // the transfer code that the PSN account's page shows
                psn = database().getLogin().getLoginInfo().uid;
                api.generateMigrateCode(new Result());
                TransmissionData.LoginData codePage = nextPage().getBundleExtra("data").getParcelable("data");
                String html = new String(new URL(codePage.token).openStream().readAllBytes(), StandardCharsets.UTF_8);
                code = html.substring(html.indexOf("<h1>") + 4, html.indexOf("</h1>"));
                ActionThrottle.resetLocks();
                api.migrateCodeLogin(told);
            } else {
                api.channelLogin(channel.getCode(), told);
            }
            MpayActivity login = open(nextPage());
            WebView web = login.findViewById(R.id.netease_mpay_oversea__webview);
            MpayTestKit.await(() -> shadowOf(web).getLastLoadedUrl() != null);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith(kit.server.url() + "/web/login/" + channel.getCode() + "?"));
            bridge(web, channel == LoginType.INHERIT ? url + "&migrate_code=" + code : url);
            if (channel == LoginType.INHERIT) {
                // the transfer-code login tells the player it worked
                confirm();
            }
            told(told);
            // the transfer code logs the PSN account in again
            assertEquals(LoginType.PSN, database().getLogin().getLoginInfo().loginType);
            assertEquals(database().getLogin().getLoginInfo().uid, told.user.uid);
        }
        assertEquals(psn, database().getLogin().getLoginInfo().uid);
    }

    @Test
    public void facebookAndTwitterLogInThroughTheChannelLoginAndVkWithoutItsAppFails() throws Exception {
        for (LoginType channel : Arrays.asList(LoginType.FACEBOOK, LoginType.TWITTER)) {
            Result told = new Result();
            ActionThrottle.resetLocks();
            api.channelLogin(channel.getCode(), told);
            MpayActivity login = open(nextPage());
            Intent signIn = shadowOf(login).getNextStartedActivity();
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            told(told);
            assertEquals(channel, database().getLogin().getLoginInfo().loginType);
            assertEquals(database().getLogin().getLoginInfo().uid, told.user.uid);
        }

        Result vk = new Result();
        ActionThrottle.resetLocks();
        api.channelLogin(LoginType.VK.getCode(), vk);
        open(nextPage());
        confirm();
        MpayTestKit.await(() -> vk.told());
        assertEquals(1002, vk.failure);
    }

    @Test
    public void anUnknownQuickLoginAndAWebSignInTheServerRefusesFailBackWithTheirCodes() throws Exception {
        ActivityLauncher.launchMode30(kit.activity, new TransmissionData.LoginData(LoginMode.QUICK_LOGIN, "nobody", result));
        MpayActivity quick = open(nextPage());
        MpayTestKit.await(() -> result.told());
        assertEquals(1005, result.failure);
        assertTrue(quick.isFinishing());

        Result refused = new Result();
        ActionThrottle.resetLocks();
        api.channelLogin(LoginType.STEAM.getCode(), refused);
        MpayActivity steam = open(nextPage());
        WebView web = steam.findViewById(R.id.netease_mpay_oversea__webview);
        MpayTestKit.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        bridge(web, shadowOf(web).getLastLoadedUrl().replace("sign=", "sign=0"));
        MpayTestKit.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("the request is not signed right"));
        confirm();
        MpayTestKit.await(() -> refused.told());
        assertEquals(1002, refused.failure);
        assertNull(database().getLogin().getLoginInfo());
        assertTrue(steam.isFinishing());
    }
}
