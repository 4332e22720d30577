package com.netease.cc.org.webrtc.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebRtcAudioRoutingTest {
    private static final int HEADSET = 1, BLUETOOTH = 2, ON = 1, OFF = 0;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void plugHeadset(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    @Test
    public void headsetPlugSwitchesToItAndBack() {
        WebRtcAudioRouting routing = new WebRtcAudioRouting(app);
        routing.init();
        waitFor(audio::isSpeakerphoneOn);
        plugHeadset(1);
        waitFor(() -> !audio.isSpeakerphoneOn());
        plugHeadset(0);
        waitFor(audio::isSpeakerphoneOn);
        routing.dispose();
    }

    @Test
    public void routeRules() {
        WebRtcAudioRouting routing = new WebRtcAudioRouting(app);
        routing.onEvent(HEADSET, ON);
        assertFalse(audio.isSpeakerphoneOn());

        // a Bluetooth headset wins over the wired one and takes SCO when the engine needs it
        routing.enableSco(true);
        routing.onEvent(BLUETOOTH, ON);
        assertTrue(audio.isBluetoothScoOn());
        routing.onEvent(BLUETOOTH, OFF);
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        // during a phone call, and while routing is disabled, the route stays
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        routing.onEvent(HEADSET, OFF);
        assertFalse(audio.isSpeakerphoneOn());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        routing.disableAudioRouting(true);
        routing.onEvent(HEADSET, OFF);
        assertFalse(audio.isSpeakerphoneOn());
        routing.disableAudioRouting(false);
        routing.onEvent(HEADSET, OFF);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void musicVolumeOnACommaLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CCMiniMusicPlayer player = new CCMiniMusicPlayer(app, null);
            player.setVolume(0.456f);
            assertEquals(0.46f, player.getMusicVolume(), 0.0001f);
        } finally {
            Locale.setDefault(saved);
        }
    }
}
