package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.helpshift.support.Support;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpshiftTest {
    private final Game game = new Game();

    @After
    public void forgetUser() {
        Support.setUserIdentifier(null);
        game.stop();
    }

    @Test
    public void conversationAndFaqsForTheUser() throws Exception {
        // The config names the APP_KEY and the run the DOMAIN: the Launcher's init installed Helpshift.
        assertEquals(List.of("installed z3@" + game.server.url("") + " for com.netease.z3.android"), Game.logs("Helpshift"));
        game.<SdkHelpshift>channel("helpshift").setUserIdentifier("u1");
        SdkMgr.getInst().showConversation();
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("com.helpshift.support.CONVERSATION", page.getAction());
        assertEquals("u1", page.getStringExtra("userIdentifier"));
        SdkMgr.getInst().showFAQs();
        assertEquals("com.helpshift.support.FAQS", shadowOf(game.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void customEventsPassOn() throws Exception {
        SdkHelpshift helpshift = game.channel("helpshift");
        helpshift.trackCustomEvent("level_up", "{\"level\":3}");
        helpshift.trackCustomEvent("broken", "{level");
        List<String> logs = Game.logs("Helpshift");
        assertEquals(1, logs.stream().filter(l -> l.startsWith("properties")).count());
        assertTrue(logs.contains("properties {level=3}"));
    }
}
