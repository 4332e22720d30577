/*
 * Wraps one CCMiniMusicPlayer in a process-wide singleton, passes playback commands and queries
 * straight through to it, and routes its callbacks to at most one state listener and one data
 * handler. Start, volume and audio-data callbacks go to the data handler, while play-end and error
 * callbacks go to the state listener. State changes are only logged. release() clears the
 * singleton before releasing the player, so the next getMusicManager call builds a new manager and
 * player.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;
import android.util.Log;

public class CCMiniMusicManager {

    private static CCMiniMusicManager _instance = null;
    private CCMiniMusicPlayer mPlayer;
    private CCMiniMusicStateListener mStateListener = null;
    private MusicDataHandler mDataHandler = null;

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * manager and ignore their argument.
     */
    public static synchronized CCMiniMusicManager getMusicManager(Context context){

        //单例模式，只申请一个实例
        synchronized (CCMiniMusicManager.class) {
            if(_instance == null){
                _instance = new CCMiniMusicManager(context);
            }
        }

        return _instance;
    }

    /**
     * The static reference is cleared first, so a later getMusicManager creates a fresh manager,
     * while any caller still holding this instance points at a released player.
     */
    public void release(){
        synchronized (CCMiniMusicManager.class) {
            _instance = null;
        }
        mPlayer.release();
    }

    private CCMiniMusicManager(Context context){
        mPlayer = new CCMiniMusicPlayer(context, new CCMiniMusicPlayer.AudioListener() {
            @Override
            public void onMusicStart(int sampleRate, int channels) {
                Log.i("[CCMiniMusicPlayer]", "onMusicStart " +sampleRate +" "+channels);
                if( mDataHandler != null ){
                    mDataHandler.onMusicStart(sampleRate, channels);
                }
            }

            @Override
            public void onStateChange(int curState) {
                Log.i("[CCMiniMusicPlayer]", "onStateChange " +curState);
            }

            @Override
            public void onPlayEnd(String path) {
                Log.i("[CCMiniMusicPlayer]", "onPlayEnd "+path);
                if(mStateListener != null){
                    mStateListener.onPlayEnd(path);
                }
            }

            @Override
            public void onError(int errorType) {
                Log.i("[CCMiniMusicPlayer]", "onError " +errorType);
                if(mStateListener != null){
                    mStateListener.onError(errorType);
                }
            }
            @Override
            public void onVolumeChange(float volume) {
                if( mDataHandler != null ){
                    mDataHandler.onVolumeChange(volume);
                }
            }
            @Override
            public void onAudioData(byte[] data, int len) {
                // Reads the field once into a local, so an unregister between the null check and
                // the call cannot turn the call into a null dereference.
                MusicDataHandler handler = mDataHandler;
                if( handler != null ){
                    handler.onMusicData(data, len);
                }
            }
        });
    }

    public void play(String path){
        mPlayer.play(path);
    }

    public void stop(){
        mPlayer.stop();
    }

    public void pause(){
        mPlayer.pause();
    }

    public void resume(){
        mPlayer.resume();
    }

    public long getMusicTsMs(){
        return mPlayer.getMusicTsMs();
    }

    public void setVolume(float volume){
        mPlayer.setVolume(volume);
    }

    public long getMusicDurationUs(){
        return mPlayer.getMusicDurationUs();
    }

    public int getSampleRate(){
        return mPlayer.getSampleRate();
    }

    public int getChannels(){
        return mPlayer.getChannels();
    }

    public float getMusicVolume(){
        return mPlayer.getMusicVolume();
    }

    public void setStateListener(CCMiniMusicStateListener listener){
        mStateListener = listener;
    }

    /**
     * Only one handler is kept; registering replaces any earlier one.
     */
    public void registerMusicDataHandler(MusicDataHandler handler)
    {
        mDataHandler = handler ;
    }

    /**
     * Clears the slot only when the same instance is passed, so a stale unregister cannot drop a
     * newer handler.
     */
    public void unregisterMusicDataHandler(MusicDataHandler handler)
    {
        if(mDataHandler == handler)
            mDataHandler = null ;
    }

    /**
     * Receives the sample rate and channel count at start, then each audio buffer with its valid
     * length, plus volume changes.
     */
    public static interface MusicDataHandler {
        public void onMusicStart(int samplerate,int channels);
        public void onMusicData(byte[] data, int len);
        public void onVolumeChange(float volume);
    }

}
