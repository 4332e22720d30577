package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkFacebookTest {
    private final Game game = new Game();

    @After
    public void signOut() {
        LoginManager.getInstance().logOut();
        game.stop();
    }

    static ShareInfo shareInfo(int channel, String type, String title, String link, String image) {
        ShareInfo info = new ShareInfo();
        info.setShareChannel(channel);
        info.setType(type);
        info.setTitle(title);
        info.setLink(link);
        info.setImage(image);
        return info;
    }

    @Test
    public void login() throws Exception {
        SdkFacebook fb = game.channel("facebook_sdk");
        fb.login();
        Intent page = game.ok();
        assertEquals("com.facebook.LOGIN", page.getAction());
        Game.waitToHear("loginDone: 0");
        String uid = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(uid, fb.getLoginUid());
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), fb.getLoginSession());
        assertEquals(uid, SdkMgr.getInst().getPropStr("FB_UID"));
        assertEquals("User " + uid, SdkMgr.getInst().getPropStr("USR_NAME"));
    }

    @Test
    public void shareLink() throws Exception {
        SdkMgr.getInst().share(shareInfo(108, "TYPE_LINK", "Z3", "https://z3.example/invite", ""));
        game.ok(); // sign in first
        Intent page = game.ok();
        assertEquals("com.facebook.SHARE", page.getAction());
        assertEquals(Uri.parse("https://z3.example/invite"), page.getParcelableExtra("contentUrl"));
        assertEquals("Z3", page.getStringExtra("contentTitle"));
        Game.waitToHear("shareFinished: true");
    }

    @Test
    public void sharePhotoDownloadsItFirst() throws Exception {
        SdkFacebook fb = game.channel("facebook_sdk");
        try (LocalServer server = new LocalServer()) {
            server.answer = uri -> "picture";
            fb.share(shareInfo(108, "TYPE_IMAGE", "Z3", "", server.url("/shot.png")));
            game.ok(); // sign in
            LocalServer.waitFor(() -> !server.requests.isEmpty());
            Intent page = waitForPage();
            assertEquals("com.facebook.SHARE", page.getAction());
            Uri photo = page.getBundleExtra("photo0").getParcelable("imageUrl");
            assertEquals("content://com.netease.z3.android.fb.fileprovider/external_files/fbcached.png", photo.toString());
            game.answer(Activity.RESULT_OK, page);
            Game.waitToHear("shareFinished: true");
        }
    }

    private Intent waitForPage() throws InterruptedException {
        LocalServer.waitFor(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null);
        return shadowOf(game.activity).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void friendQueries() throws Exception {
        SdkFacebook fb = game.channel("facebook_sdk");
        fb.queryFriendList();
        Intent page = game.ok();
        assertTrue(page.getStringArrayListExtra("permissions").contains("user_friends"));
        Game.waitToHear("queryFriendListFinished: []");
        // Signed in with user_friends now: the next queries ask nobody again.
        fb.queryFriendListInGame();
        fb.queryAvailablesInvitees();
        assertTrue(Game.heard().contains("queryFriendListInGameFinished: []"));
        assertTrue(Game.heard().contains("queryAvailablesInviteesFinished: []"));
        fb.queryMyAccount();
        game.ok(); // the basic profile wasn't granted yet
        assertTrue(Game.heard().get(Game.heard().size() - 1).startsWith("queryMyAccountFinished: AccountInfo{id="
                + AccessToken.getCurrentAccessToken().getUserId()));
    }

    @Test
    public void likePageLikesTheLink() {
        Intent intent = new Intent(game.activity, NtFacebookLikeActivity.class).putExtra("link", "https://z3.example/page");
        Activity like = Robolectric.buildActivity(NtFacebookLikeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(like.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(like).getResultCode());
        assertEquals(List.of("liked https://z3.example/page"), Game.logs("LikeView"));
    }

    @Test
    public void failuresReachTheGame() throws Exception {
        SdkFacebook fb = game.channel("facebook_sdk");
        // A cancelled sign-in is code 1, a failed one 10; nobody is signed in after either.
        fb.login();
        game.answer(Activity.RESULT_CANCELED, null);
        fb.login();
        game.answer(Activity.RESULT_FIRST_USER, null);
        assertEquals(List.of("loginDone: 1", "loginDone: 10"), Game.heard().subList(Game.heard().size() - 2, Game.heard().size()));
        assertEquals("", fb.getLoginUid());
        // A share whose sign-in is cancelled fails the share, and no login is reported.
        fb.share(shareInfo(108, "TYPE_LINK", "Z3", "https://z3.example/invite", ""));
        game.answer(Activity.RESULT_CANCELED, null);
        assertEquals("shareFinished: false", Game.heard().get(Game.heard().size() - 1));
        // Nothing to share, a game request without a title, a picture that can't be had: all fail.
        fb.share(null);
        fb.share(shareInfo(108, "TYPE_GAME_REQUEST", "", "", ""));
        try (LocalServer server = new LocalServer()) {
            fb.share(shareInfo(108, "TYPE_IMAGE", "Z3", "", server.url("/gone.png")));
            game.ok(); // sign in
            Game.waitToHear("shareFinished: false", 4);
        }
        assertFalse(Game.heard().contains("shareFinished: true"));
    }
}
