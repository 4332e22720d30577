/*
 * Stand-in for the CC voice engine's WebRTC audio track class, whose playout runs in the native
 * engine (not here). Only the member that WebRtcAudioRouting calls: it keeps whether a phone call
 * is active.
 */
package com.netease.cc.org.webrtc.voiceengine;

public class WebRtcAudioTrack {
    private static volatile boolean sInPhoneCall;

    public static void setPthoneState(boolean inPhoneCall) {
        sInPhoneCall = inPhoneCall;
    }
}
