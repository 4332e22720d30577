package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SdkGoogleTest {
    private final Game game = new Game();

    @After
    public void signOut() {
        Auth.GoogleSignInApi.signOut(null);
        game.stop();
    }

    private SdkGoogle signIn() throws Exception {
        SdkGoogle google = game.channel("google");
        google.login();
        assertEquals("com.google.android.gms.auth.SIGN_IN", game.ok().getAction());
        Game.waitToHear("loginDone: 0");
        return google;
    }

    @Test
    public void login() throws Exception {
        SdkGoogle google = signIn();
        String uid = SdkMgr.getInst().getPropStr("UIN");
        assertTrue(uid.matches("\\d+"));
        assertEquals(uid, google.getLoginUid());
        assertEquals("Player " + uid, SdkMgr.getInst().getPropStr("USR_NAME"));
        assertEquals("player" + uid + "@example.com", SdkMgr.getInst().getPropStr("UEMAIL"));
        // Signed in, a second login asks no page.
        google.login();
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
    }

    @Test
    public void leaderboardsAndAchievements() throws Exception {
        SdkGoogle google = signIn();
        google.updateRank("board", 120);
        Game.waitToHear("updateRankFinished: true");
        google.displayLeaderboard("board");
        Intent board = game.answer(Activity.RESULT_CANCELED, null);
        assertEquals("board", board.getStringExtra("leaderboardId"));
        assertEquals(120L, board.getLongExtra("score", 0));

        google.updateAchievement("first_win", 0);
        Game.waitToHear("updateAchievementFinished: true");
        google.updateAchievement("wins", 3);
        Game.waitToHear("updateAchievementFinished: true", 2);
        google.displayAchievement();
        Intent page = game.answer(Activity.RESULT_CANCELED, null);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", page.getAction());
        assertEquals(3, ((HashMap<?, ?>) page.getSerializableExtra("steps")).get("wins"));
        assertTrue(page.getSerializableExtra("unlocked").toString().contains("first_win"));
    }

    @Test
    public void questsAreNoLongerSupported() {
        SdkMgr.getInst().displayQuests(new int[]{1});
        assertTrue(Game.logs("SdkGoogle").contains("displayQuests not support any more"));
        assertEquals("onQuestCompleted: ", Game.heard().get(Game.heard().size() - 1));
    }

    @Test
    public void signInCancelledOrNeededFirst() throws Exception {
        SdkGoogle google = game.channel("google");
        google.login();
        game.answer(Activity.RESULT_CANCELED, null);
        Game.waitToHear("loginDone: 10");
        assertEquals("", google.getLoginUid());
        // The leaderboard of a signed-out player asks for the sign-in first.
        google.displayLeaderboard("board");
        assertEquals("com.google.android.gms.auth.SIGN_IN", game.answer(Activity.RESULT_CANCELED, null).getAction());
    }
}
