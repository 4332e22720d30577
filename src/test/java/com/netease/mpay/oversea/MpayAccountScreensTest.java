package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.ActionThrottle;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.l.task.QuickLoginUpdateTask;
import com.netease.mpay.oversea.thirdapi.FacebookApi;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.VerifyWebPage;
import com.netease.mpay.oversea.ui.WebVerifier;
import com.netease.mpay.oversea.widget.WindowUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The account screens as the game opens them through MpayOverseaApi, against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpayAccountScreensTest {
    private MpayTestKit kit;
    private MpayOverseaApi api;
    private final String[] outcome = {null};
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            outcome[0] = "failure " + errorCode;
        }

        @Override
        public void onLoginSuccess(User user) {
            outcome[0] = "login " + user.uid;
        }

        @Override
        public void onUserLogout() {
            outcome[0] = "logout";
        }

        @Override
        public void onDialogFinish(User user) {
            outcome[0] = "finish " + (user != null ? user.securityEmail : null);
        }
    };

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class, SdkManager.class);
        SdkManager.getSession().reset();
        kit = new MpayTestKit();
        api = new MpayOverseaApi(kit.activity, "udid-test", new GameConfig(MpayTestKit.GAME_ID, "test_channel", kit.server.url(), GameLanguage.EN, false));
    }

    @After
    public void tearDown() throws Exception {
        // what a logout or a finished mail step leaves in the session and the click guard, which outlive a test
        SdkManager.getSession().canAutoLogin.set(true);
        SdkManager.getSession().setSuspended(false);
        Field lastClick = WindowUtils.ThrottledClickListener.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        SdkManager.getSession().reset();
        kit.server.stop();
    }

    private LoginInfo logInAsGuest() throws Exception {
        final Boolean[] answer = {null};
        api.shouldAutoLogin(should -> answer[0] = should);
        if (!SdkManager.getSession().isConfigLoaded()) {
            clickDialog(R.id.netease_mpay_oversea__positive_button);
        }
        MpayTestKit.await(() -> answer[0] != null);
        return logIn(AuthParams.create(LoginType.GUEST, null, null, null, true, LoginMode.LOGIN, null));
    }

    /** A login as the login screens make it: the login task with the channel's params. */
    private LoginInfo logIn(AuthParams params) throws Exception {
        LoginInfo info = kit.logIn(params);
        ActionThrottle.resetLocks();
        return info;
    }

    private AccountDatabase database() {
        return new AccountDatabase(kit.activity, MpayTestKit.GAME_ID);
    }

    /** A click as a user makes it, past the pages' double-click guard. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int buttonId) throws Exception {
        MpayTestKit.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(buttonId) != null;
        });
        click(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    /** The MpayActivity that the last launch started, with its page up. */
    private MpayActivity nextPage() throws Exception {
        final Intent[] next = {null};
        MpayTestKit.await(() -> (next[0] = shadowOf(kit.activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MpayActivity.class, next[0]).setup().get();
    }

    private static <T extends View> T await(MpayActivity page, int id) throws Exception {
        MpayTestKit.await(() -> page.findViewById(id) != null && page.findViewById(id).isShown());
        return page.findViewById(id);
    }

    private static void awaitText(MpayActivity page, int id, String text) throws Exception {
        MpayTestKit.await(() -> page.findViewById(id) instanceof TextView && text.contentEquals(((TextView) page.findViewById(id)).getText()));
    }

    /** The entry of a list whose text is the given one. */
    private static View entry(RecyclerView list, String text) throws Exception {
        MpayTestKit.await(() -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    @Test
    public void userCentreShowsTheTabsTheUserAndSavesQuickLoginAndLogsOut() throws Exception {
        LoginInfo user = logInAsGuest();
        api.openUserCenter(callback);
        MpayActivity page = nextPage();

        RecyclerView tabs = await(page, R.id.netease_mpay_oversea__uc_navigation_bar);
        MpayTestKit.await(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 4);
        TextView id = await(page, R.id.netease_mpay_oversea__id);
        assertEquals(page.getString(R.string.netease_mpay_oversea__display_id, user.uid), id.getText().toString());

        RecyclerView entries = await(page, R.id.netease_mpay_oversea__user_center_entry_list);
        click(entry(entries, "Quick login"));
        MpayTestKit.await(() -> find(page.getWindow().getDecorView(), "Quick login is off") != null);
        assertEquals("0", kit.server.lastParams().get("quick_login_enable"));

        click(entry(entries, "Log out"));
        clickDialog(R.id.netease_mpay_oversea__positive_button);
        MpayTestKit.await(() -> outcome[0] != null);
        assertEquals("logout", outcome[0]);
        assertTrue(page.isFinishing());
    }

    /** Lets an answer already asked for come back. */
    private static void settle() throws Exception {
        long until = System.currentTimeMillis() + 1000;
        MpayTestKit.await(() -> System.currentTimeMillis() > until);
    }

    private static void type(MpayActivity page, int id, String text) throws Exception {
        EditText input = await(page, id);
        input.setText(text);
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
    }

    @Test
    public void securityMailIsBoundWithTheMailedCodeNotAWrongOneAndChanged() throws Exception {
        logInAsGuest();
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_SECURITY_EMAIL, callback);
        MpayActivity page = nextPage();
        click(entry(await(page, R.id.netease_mpay_oversea__safe_mail_items), "Set a security mail"));
        type(page, R.id.netease_mpay_oversea__mail_input, "a@b.co");
        MpayTestKit.await(() -> kit.server.mailbox("a@b.co") != null);
        String code = kit.server.mailbox("a@b.co");

        String wrong = code.equals("111111") ? "222222" : "111111";
        type(page, R.id.netease_mpay_oversea__code_input, wrong);
        MpayTestKit.await(() -> wrong.equals(kit.server.lastParams().get("verify_code")));
        settle();
        assertEquals("", database().getLogin().getCurrentLoginInfo().securityEmail);

        type(page, R.id.netease_mpay_oversea__code_input, code);
        awaitText(page, R.id.netease_mpay_oversea__tips, page.getString(R.string.netease_mpay_oversea__safe_mail_setting_success));
        assertEquals("a@b.co", database().getLogin().getCurrentLoginInfo().securityEmail);

        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        click(entry(await(page, R.id.netease_mpay_oversea__user_center_entry_list), "Security mail"));
        click(entry(await(page, R.id.netease_mpay_oversea__safe_mail_items), "Change the security mail"));
        MpayTestKit.await(() -> kit.server.mailbox("a@b.co") != null);
        type(page, R.id.netease_mpay_oversea__code_input, kit.server.mailbox("a@b.co"));
        type(page, R.id.netease_mpay_oversea__mail_input, "e@f.co");
        MpayTestKit.await(() -> kit.server.mailbox("e@f.co") != null);
        type(page, R.id.netease_mpay_oversea__code_input, kit.server.mailbox("e@f.co"));
        awaitText(page, R.id.netease_mpay_oversea__tips, page.getString(R.string.netease_mpay_oversea__safe_mail_edit_success));
        assertEquals("e@f.co", database().getLogin().getCurrentLoginInfo().securityEmail);
        // Closing the page hands the changed account to the game.
        click(page.findViewById(R.id.netease_mpay_oversea__close));
        assertEquals("finish e@f.co", outcome[0]);
    }

    @Test
    public void anAccountIsRestoredByItsSecurityMail() throws Exception {
        LoginInfo user = logInAsGuest();
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_SECURITY_EMAIL, callback);
        MpayActivity page = nextPage();
        click(entry(await(page, R.id.netease_mpay_oversea__safe_mail_items), "Set a security mail"));
        type(page, R.id.netease_mpay_oversea__mail_input, "a@b.co");
        MpayTestKit.await(() -> kit.server.mailbox("a@b.co") != null);
        type(page, R.id.netease_mpay_oversea__code_input, kit.server.mailbox("a@b.co"));
        awaitText(page, R.id.netease_mpay_oversea__tips, page.getString(R.string.netease_mpay_oversea__safe_mail_setting_success));

        ActionThrottle.resetLocks();
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_RESTORE_ACCOUNT, callback);
        page = nextPage();
        clickDialog(R.id.netease_mpay_oversea__negative_button);
        type(page, R.id.netease_mpay_oversea__mail_input, "a@b.co");
        MpayTestKit.await(() -> kit.server.mailbox("a@b.co") != null);
        type(page, R.id.netease_mpay_oversea__code_input, kit.server.mailbox("a@b.co"));
        settle();
        clickDialog(R.id.netease_mpay_oversea__positive_button);
        settle();
        clickDialog(R.id.netease_mpay_oversea__negative_button);
        MpayTestKit.await(() -> outcome[0] != null);
        assertEquals("login " + user.uid, outcome[0]);
    }

    @Test
    public void aGuestBindsAChannelAndUnbindsItAfterConfirming() throws Exception {
        LoginInfo guest = logInAsGuest();
        logIn(AuthParams.create(LoginType.FACEBOOK, guest.uid, guest.token, null, true, LoginMode.BIND_USER,
                new FacebookApi().buildAuthParams("fb-1", "fb-token")));
        api.openBindCenter(callback);
        MpayActivity page = nextPage();
        RecyclerView bound = await(page, R.id.netease_mpay_oversea__bound_list);
        RecyclerView unbound = await(page, R.id.netease_mpay_oversea__unbind_list);
        MpayTestKit.await(() -> bound.getChildCount() == 1);
        assertTrue(unbound.getChildCount() > 0);

        click(unbound.getChildAt(0));
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(27, login.getIntExtra("launch_type", -1));
        assertTrue(login.getIntExtra("login_type", -1) > 0);

        click(bound.getChildAt(0));
        assertEquals(guest.uid, database().getLogin().getLoginInfo().uid);
        clickDialog(R.id.netease_mpay_oversea__positive_button);
        MpayTestKit.await(() -> bound.getChildCount() == 0);
        assertEquals(String.valueOf(LoginType.FACEBOOK.getCode()), kit.server.lastParams().get("type"));
    }

    @Test
    public void feedbackSendsAWellFormedMailFromThePageAndFromUploadEmail() throws Exception {
        LoginInfo user = logInAsGuest();
        final String[] told = {null};
        api.openFeedback(new FeedbackCallback() {
            @Override
            public void onSuccess() {
                told[0] = "sent";
            }

            @Override
            public void onFailure() {
                told[0] = "skipped";
            }
        });
        MpayActivity page = nextPage();
        EditText input = await(page, R.id.netease_mpay_oversea__input);
        input.setText("not a mail");
        click(page.findViewById(R.id.netease_mpay_oversea__submit));
        settle();
        assertNull(told[0]);
        input.setText("a@b.co");
        click(page.findViewById(R.id.netease_mpay_oversea__submit));
        MpayTestKit.await(() -> told[0] != null);
        assertEquals("sent", told[0]);
        assertEquals("a@b.co", kit.server.lastParams().get("email"));
        assertTrue(page.isFinishing());

        assertEquals(MpayFeedbackResult.SUCCESS, api.uploadEmail(user.uid, "c@d.co").getCode());
        assertEquals("c@d.co", kit.server.lastParams().get("email"));
        assertEquals(MpayFeedbackResult.ERR_INVALID_PARAMS, api.uploadEmail(user.uid, "").getCode());
        assertEquals(MpayFeedbackResult.ERR_SERVER_ERROR, api.uploadEmail(user.uid, "not a mail").getCode());
        assertEquals(MpayFeedbackResult.ERR_REQUIRE_LOGIN, api.uploadEmail("someone else", "c@d.co").getCode());
    }

    @Test
    public void thePermissionPageAsksAndHandsTheAnswerBack() throws Exception {
        final Boolean[] granted = {null};
        PermissionRequestPage.start(kit.activity, result -> granted[0] = result);
        MpayActivity page = nextPage();
        page.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, granted[0]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theVerifyPageLoadsItsUrlAndClosesBackToTheFlow() throws Exception {
        final String[] verified = {null};
        String url = kit.server.url() + "/api/help/review?game_id=" + MpayTestKit.GAME_ID;
        VerifyWebPage.launch(kit.activity, new TransmissionData.VerifyWebData(url, new WebVerifier.VerifyCallback() {
            @Override
            public void onVerified(String token) {
                verified[0] = token;
            }

            @Override
            public void onCancel() {
                verified[0] = "cancel";
            }
        }));
        MpayActivity page = nextPage();
        WebView web = page.findViewById(R.id.netease_mpay_oversea__webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        click(page.findViewById(R.id.netease_mpay_oversea__title_bar_back));
        MpayTestKit.await(() -> verified[0] != null);
        assertEquals("cancel", verified[0]);
        assertTrue(page.isFinishing());
    }

    /** The minor verification page, past a child's birthday, at the guardian's mail. */
    private MpayActivity openMinorVerificationAsAChild() throws Exception {
        logInAsGuest();
        api.openLVULayout(callback);
        MpayActivity page = nextPage();
        View location = await(page, R.id.netease_mpay_oversea__lvu_location);
        MpayTestKit.await(() -> SdkManager.getSession().getCountryCodes() != null);
        click(location);
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(windows);
        RecyclerView countries = ((View) roots.get(roots.size() - 1)).findViewById(R.id.netease_mpay_oversea__lvu_content);
        countries.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        countries.layout(0, 0, 600, 800);
        click(countries.getChildAt(0));
        ((EditText) page.findViewById(R.id.netease_mpay_oversea__lvu_date_month)).setText("01");
        ((EditText) page.findViewById(R.id.netease_mpay_oversea__lvu_date_year)).setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 10));
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        clickDialog(R.id.netease_mpay_oversea__positive_button);

        await(page, R.id.netease_mpay_oversea__lvu_email);
        return page;
    }

    @Test
    public void minorVerificationAsksTheBirthdayThenTheGuardiansMail() throws Exception {
        openMinorVerificationAsAChild();
        assertEquals("US", kit.server.lastParams().get("country_code"));
    }

    /** Robolectric's ExifInterface can't read a file descriptor: a picture read so has no rotation. */
    @Implements(ExifInterface.class)
    public static class ShadowExifInterface {
        @Implementation
        protected void __constructor__(FileDescriptor fd) {
        }

        @Implementation
        protected int getAttributeInt(String tag, int defaultValue) {
            return defaultValue;
        }
    }

    @Test
    @Config(shadows = ShadowExifInterface.class)
    public void theGuardiansSignedConsentIsUploadedThenSent() throws Exception {
        MpayActivity page = openMinorVerificationAsAChild();
        type(page, R.id.netease_mpay_oversea__lvu_email, "parent@example.com");
        clickDialog(R.id.netease_mpay_oversea__positive_button);

        View image = await(page, R.id.netease_mpay_oversea__lvu_upload_image);
        shadowOf(kit.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(image);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        File signed = File.createTempFile("consent", ".jpg");
        signed.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(signed)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(signed)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.findViewById(R.id.netease_mpay_oversea__positive_button).isEnabled());

        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        // the send's answer opens the page that waits for the guardian's consent to be reviewed
        String review = page.getString(R.string.netease_mpay_oversea__lvu_upadte_consent_tips);
        MpayTestKit.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), review) != null);
        String consent = kit.server.lastParams().get("consent_url");
        assertTrue(consent, consent.startsWith(kit.server.url() + "/files/"));
        HttpURLConnection file = (HttpURLConnection) new URL(consent).openConnection();
        assertEquals(200, file.getResponseCode());
        assertTrue(file.getContentType().startsWith("multipart/form-data"));
    }

    @Test
    public void switchAccountPicksAStoredAccountOrAChannel() throws Exception {
        logInAsGuest();
        LoginInfo other = logIn(AuthParams.create(LoginType.FACEBOOK, null, null, null, true, LoginMode.LOGIN,
                new FacebookApi().buildAuthParams("fb-2", "fb-token")));
        // an account whose quick login is turned off is not listed
        LoginInfo off = logIn(AuthParams.create(LoginType.FACEBOOK, null, null, null, true, LoginMode.LOGIN,
                new FacebookApi().buildAuthParams("fb-3", "fb-token")));
        MpayTestKit.Result<Object> turnedOff = new MpayTestKit.Result<>();
        new QuickLoginUpdateTask(kit.activity, MpayTestKit.GAME_ID, off.uid, off.token, false, turnedOff).start();
        turnedOff.await();
        logIn(AuthParams.create(LoginType.GUEST, null, null, null, true, LoginMode.LOGIN, null));
        ActionThrottle.resetLocks();
        api.presentAccountSwitch(callback);
        MpayActivity page = nextPage();

        RecyclerView stored = await(page, R.id.netease_mpay_oversea__quick_login_list);
        MpayTestKit.await(() -> stored.getChildCount() == 1);
        click(stored.getChildAt(0).findViewById(R.id.netease_mpay_oversea__content));
        Intent quickLogin = shadowOf(page).getNextStartedActivity();
        assertEquals(30, quickLogin.getIntExtra("launch_type", -1));
        TransmissionData.LoginData picked = quickLogin.getBundleExtra("data").getParcelable("data");
        assertEquals(other.uid, picked.account);

        RecyclerView channels = await(page, R.id.netease_mpay_oversea__login_channel_list);
        click(channels.getChildAt(0));
        Intent channelLogin = shadowOf(page).getNextStartedActivity();
        assertEquals(27, channelLogin.getIntExtra("launch_type", -1));
    }

    @Test
    public void theAccountPagesRefuseWithoutALogin() throws Exception {
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_SECURITY_EMAIL, callback);
        clickDialog(R.id.netease_mpay_oversea__positive_button);
        assertEquals("failure 1006", outcome[0]);

        final String[] told = {null};
        api.openFeedback(new FeedbackCallback() {
            @Override
            public void onSuccess() {
                told[0] = "sent";
            }

            @Override
            public void onFailure() {
                told[0] = "refused";
            }
        });
        assertEquals("refused", told[0]);
        assertNull(shadowOf(kit.activity).getNextStartedActivity());
        assertEquals(MpayFeedbackResult.ERR_REQUIRE_LOGIN, api.uploadEmail("10000", "c@d.co").getCode());
    }
}
