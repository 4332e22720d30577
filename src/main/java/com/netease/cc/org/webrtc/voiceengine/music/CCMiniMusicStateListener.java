/*
 * Callbacks fired when a track finishes playing or playback fails.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

public interface CCMiniMusicStateListener {

    void onPlayEnd(String path);
    void onError(int errorType);
}
