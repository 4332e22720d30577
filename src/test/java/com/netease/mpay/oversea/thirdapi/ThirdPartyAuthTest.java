package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.MpayTestKit;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.twitter.sdk.android.core.TwitterCore;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Third-party credentials, their check and the silent re-auth page, and logout, through the SDK's entry. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAuthTest {
    private MpayTestKit kit;
    private MpayOverseaApi api;

    @Before
    public void setUp() throws Exception {
        MpayTestKit.restart(DeviceStore.class, LoginStore.class, AccountDao.class, SdkManager.class);
        SdkManager.getSession().reset();
        kit = new MpayTestKit();
        api = new MpayOverseaApi(kit.activity, "udid-test", new GameConfig(MpayTestKit.GAME_ID, "test_channel", kit.server.url(), GameLanguage.EN, false));
        api.shouldAutoLogin(should -> { });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        MpayTestKit.await(() -> SdkManager.getSession().isConfigLoaded());
    }

    /** The sign-in SDKs' stand-ins keep their user for the process: each test leaves them signed out. */
    static void signOutEverywhere() {
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        VKSdk.logout();
        Auth.GoogleSignInApi.signOut(null);
    }

    @After
    public void tearDown() {
        signOutEverywhere();
        SdkManager.getSession().reset();
        kit.server.stop();
    }

    /** The provider's page answered with the given result, handed back as the host page does. */
    private static void answer(Activity host, ThirdPartyLogin provider, int resultCode) {
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        provider.getUiCallback().onActivityResult(page.requestCode, resultCode, page.intent);
    }

    /** Signs in with the provider and logs in on its channel as the login screens do; gives the channel's user id. */
    private String signInAndLogIn(ThirdPartyLogin provider) throws Exception {
        ProviderLoginTest.Outcome signIn = new ProviderLoginTest.Outcome();
        provider.login(kit.activity, false, signIn);
        answer(kit.activity, provider, Activity.RESULT_OK);
        signIn.await();
        kit.logIn(AuthParams.create(provider.getPlatform(), null, null, null, true, LoginMode.LOGIN,
                provider.buildAuthParams(signIn.uid, signIn.token)));
        return signIn.uid;
    }

    private int authCheck(int channel) throws Exception {
        int[] answer = new int[1];
        assertTrue(api.isThirdPartyAuthValid(channel, (code, valid) -> answer[0] = valid ? code : -code));
        MpayTestKit.await(() -> answer[0] != 0);
        return answer[0];
    }

    /** What getThirdPartyCredentials answered: the user id, or the error code as text. */
    private static class Credentials implements SyncApiAuthCallback {
        volatile String answer;

        @Override
        public void onSuccess(String uid, String token) {
            answer = token == null ? null : uid;
        }

        @Override
        public void onFailure(int code) {
            answer = String.valueOf(code);
        }

        String await() throws Exception {
            MpayTestKit.await(() -> answer != null);
            return answer;
        }
    }

    /** The silent re-auth page (launch type 31), its provider's page answered with the given result. */
    private void answerReAuthPage(int channel, int resultCode) {
        Intent request = shadowOf(kit.activity).getNextStartedActivity();
        assertEquals(31, request.getIntExtra("launch_type", 0));
        assertEquals(channel, request.getIntExtra("channel_type", 0));
        MpayActivity page = Robolectric.buildActivity(MpayActivity.class, request).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(signIn.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookCredentialsAndAuthCheckAnswerFromItsSignInAndTheReAuthPage() throws Exception {
        String uid = signInAndLogIn(new FacebookApi());
        assertEquals(300, authCheck(4));
        Credentials signedIn = new Credentials();
        assertTrue(api.getThirdPartyCredentials(4, signedIn));
        assertEquals(uid, signedIn.await());

        AccessToken.setCurrentAccessToken(null);
        assertEquals(-301, authCheck(4));
        shadowOf(kit.activity).clearNextStartedActivities();
        Credentials reAuth = new Credentials();
        api.getThirdPartyCredentials(4, reAuth);
        answerReAuthPage(4, Activity.RESULT_OK);
        assertEquals(uid, reAuth.await());
    }

    /** Twitter's and VK's checks, handed the account's bound ids for the channel as the router hands them. */
    @Test
    public void twitterAndVkAuthCheckAndReAuthAnswerFromTheirSession() throws Exception {
        ThirdPartyLogin[] providers = {new TwitterAuthProvider(), new VkAuthProvider()};
        int[] invalid = {-303, -301};
        for (int i = 0; i < providers.length; i++) {
            ProviderLoginTest.Outcome signIn = new ProviderLoginTest.Outcome();
            providers[i].login(kit.activity, false, signIn);
            answer(kit.activity, providers[i], Activity.RESULT_OK);
            String bound = "[\"" + signIn.await().uid + "\"]";
            assertEquals(300, check(providers[i], bound));
            assertEquals("another user is refused and signed out", invalid[i], check(providers[i], "[\"someone else\"]"));
            assertEquals(invalid[i], check(providers[i], bound));
            shadowOf(kit.activity).clearNextStartedActivities();
            Credentials reAuth = new Credentials();
            if (providers[i] instanceof TwitterAuthProvider) {
                ((TwitterAuthProvider) providers[i]).checkAuthSync(kit.activity, bound, reAuth);
            } else {
                ((VkAuthProvider) providers[i]).checkAuthSync(kit.activity, bound, reAuth);
            }
            answerReAuthPage(providers[i].getPlatform().getCode(), Activity.RESULT_OK);
            assertEquals(signIn.uid, reAuth.await());
        }
    }

    private int check(ThirdPartyLogin provider, String bound) throws Exception {
        int[] answer = new int[1];
        CheckApiAuthCallback callback = (code, valid) -> answer[0] = valid ? code : -code;
        if (provider instanceof TwitterAuthProvider) {
            ((TwitterAuthProvider) provider).checkAuth(kit.activity, bound, callback);
        } else {
            ((VkAuthProvider) provider).checkAuth(kit.activity, bound, callback);
        }
        MpayTestKit.await(() -> answer[0] != 0);
        return answer[0];
    }

    @Test
    public void credentialsFailWithTheirCodeWhenUnboundOrRefused() throws Exception {
        signInAndLogIn(new FacebookApi());
        Credentials unbound = new Credentials();
        api.getThirdPartyCredentials(17, unbound);
        assertEquals("202", unbound.await());
        assertEquals(-302, authCheck(5));

        AccessToken.setCurrentAccessToken(null);
        shadowOf(kit.activity).clearNextStartedActivities();
        Credentials cancelled = new Credentials();
        api.getThirdPartyCredentials(4, cancelled);
        answerReAuthPage(4, Activity.RESULT_CANCELED);
        assertEquals("204", cancelled.await());

        api.logout();
        MpayTestKit.await(() -> api.getCurrentUser() == null);
        Credentials loggedOut = new Credentials();
        api.getThirdPartyCredentials(4, loggedOut);
        assertEquals("201", loggedOut.await());
    }

    @Test
    public void logoutSignsTheLoggedInProviderOut() throws Exception {
        signInAndLogIn(new VkAuthProvider());
        assertTrue(VKSdk.isLoggedIn());
        api.logout();
        MpayTestKit.await(() -> api.getCurrentUser() == null);
        assertFalse(VKSdk.isLoggedIn());
    }
}
