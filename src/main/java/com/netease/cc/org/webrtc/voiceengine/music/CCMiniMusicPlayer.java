/*
 * Decodes a local audio file with MediaExtractor and MediaCodec, plays the PCM through an
 * AudioTrack and hands each decoded chunk to an AudioListener. Public control calls post messages
 * to a HandlerThread, so play, pause, seek, stop and release run one at a time on that thread.
 * Playback starts two worker threads: one feeds compressed samples into the codec and the other
 * drains PCM from it. Both loop on the volatile state field until it becomes RELEASE. Headset,
 * Bluetooth and call-state listeners, set up by MSG_INIT, pick the output stream type and mute the
 * track during calls. Only the first play() creates the handler, so pause, resume, stop and seek
 * do nothing before it.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CCMiniMusicPlayer implements Handler.Callback{

    /**
     * Command codes read from msg.arg1 in doControlMusic, each routed to the matching public
     * method; MUSIC_LOCAL_PLAY switches local output on or off instead of changing playback.
     */
    public final static int MUSIC_PLAY = 1;
    public final static int MUSIC_PAUSE = 2;
    public final static int MUSIC_RESUME = 3;
    public final static int MUSIC_STOP = 4;
    public final static int MUSIC_SEEK = 5;
    public final static int MUSIC_VOLUME = 6;
    public final static int MUSIC_LOCAL_PLAY = 7;

    /**
     * Playback states; id() is the value reported through onStateChange, and changeState decides
     * which transitions are allowed.
     */
    enum STATE{
        PLAY(1),
        PAUSE(2),
        STOP(3),
        RELEASE(4);
        private int mValue;
        private STATE(int value){
            this.mValue = value;
        }
        public int id(){
            return mValue;
        }
    };

    private final String TAG = "CCMiniMusicPlayer";

    /**
     * Values for message.what on the control handler, separate from the public MUSIC_* codes used
     * in msg.arg1.
     */
    private final int MSG_INIT = 100;
    private final int MSG_START = 101;
    private final int MSG_PAUSE = 102;
    private final int MSG_RESUME = 103;
    private final int MSG_STOP = 104;
    private final int MSG_SEEK = 105;
    private final int MSG_RELEASE = 110;

    private Handler controlHandler;
    private HandlerThread controlThread;
    private Thread inputThread = null;
    private Thread outputThread = null;

    private String url;
    private MediaExtractor mediaExtractor;

    // decoded track format
    private int sampleRate;
    private int channels;

    /**
     * Each feed or drain pass waits at most 10 ms for a codec buffer, so the worker loops return
     * often enough to notice a state change.
     */
    private final int TIMEOUT_US = 10000;
    private AudioTrack mAudioTrack;

    /**
     * Set once the extractor runs out of samples, or once the codec emits its end-of-stream flag.
     * While a flag is set, that worker only sleeps 100 ms per pass. doPlay and doSeek clear both
     * flags.
     */
    private boolean sawInputEOS = false;
    private boolean sawOutputEOS = false;

    private MediaCodec mMediaCodec;
    private ByteBuffer[] codecInputBuffers;
    private ByteBuffer[] codecOutputBuffers;
    private MediaCodec.BufferInfo info;

    /**
     * Reused PCM buffer that grows only when a chunk is larger than it. The same array goes to
     * onAudioData for every chunk and is refilled by the next chunk.
     */
    private byte[] decodeData = null;
    /**
     * durationUs comes from the track format and is scaled by seek. decoderTimeUs is the last
     * queued sample time. presentTimeMs is the last decoded timestamp in ms, or -1 right after a
     * seek.
     */
    private long durationUs = 0;
    private long decoderTimeUs = 0;
    private long presentTimeMs = 0;
    /**
     * Stored gain, rounded to two decimals, kept even while the track is muted so doSetVolume can
     * apply it again later.
     */
    private float volume = 1.0f;

    /**
     * When false (set through MUSIC_LOCAL_PLAY), the track plays at zero volume while decoding and
     * onAudioData keep running.
     */
    private boolean enableAudioTrackPlay = true;

    /**
     * True while a worker is inside one feed or drain pass. waitMediaCodecFinish polls these
     * before the codec is flushed or stopped.
     */
    private AtomicBoolean inputThreadWork = new AtomicBoolean(false);
    private AtomicBoolean outputThreadWork = new AtomicBoolean(false);

    /**
     * Volatile because the control thread writes it and both worker loops read it.
     */
    private volatile STATE state;
    private AudioManager audioManager = null;
    private Context mContext = null;
    /**
     * streamType is the stream of the current AudioTrack; targetStreamType is the one
     * updateStreamType wants. drainData rebuilds the track when the two differ.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private int targetStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Starts in STOP and creates no threads; the first play() creates the control thread.
     */
    public CCMiniMusicPlayer(Context context, AudioListener l) {
        state = STATE.STOP;
        listener = l;
        mContext = context;
    }

    /**
     * Creates the control thread and handler lazily. The first call queues MSG_INIT before
     * MSG_START, and the looper keeps that order, so audioManager and the receivers exist before
     * decoding starts.
     */
    public void play(String url) {
        if (controlThread == null) {
            controlThread = new HandlerThread("AudioDecodeThread");
            controlThread.start();
        }
        if (controlHandler == null) {
            controlHandler = new Handler(controlThread.getLooper(), this);
            controlHandler.obtainMessage(MSG_INIT).sendToTarget();
        }
        controlHandler.obtainMessage(MSG_START, url).sendToTarget();
    }

    public void pause() {
        // Runs the pause later on the control thread; before the first play the handler is null
        // and the call is ignored.
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_PAUSE).sendToTarget();
        }
    }

    public void resume() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_RESUME).sendToTarget();
        }
    }

    public void stop() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_STOP).sendToTarget();
        }
    }

    /*progress */
    public void seek(float percent) {
        // percent is a fraction of the duration. For example, durationUs 180,000,000 with 0.5f
        // seeks near 90,000,000 µs. The value travels boxed in msg.obj, and arg1/arg2 are unused.
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_SEEK, 0, 0, percent).sendToTarget();
        }
    }

    public void setVolume(float currVolume) {
        // Locale.ROOT makes the separator '.', so Float.valueOf can parse the text. For example,
        // 0.456f formats as "0.46" and becomes 0.46f. This runs on the caller's thread, not the
        // control thread.
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT));
        volume =Float.valueOf(df.format(currVolume));
        doSetVolume(volume);
    }

    /**
     * Does nothing until a track exists; initAudioTrack calls it again after building one. The
     * listener gets the requested value, but the track gets it clamped to [0, 0.8] (1.0 becomes
     * 0.8), or 0 while local play is off or a call is active.
     */
    private void doSetVolume(float currVolume) {
        if (mAudioTrack != null){
            if (listener != null){
                listener.onVolumeChange(currVolume);
            }
            float fakeMixVolume = 0;
            if (enableAudioTrackPlay && !isInCall) {
                fakeMixVolume = Math.max(Math.min(currVolume, 0.8f), 0.0f);
            } else {
                fakeMixVolume = 0;
            }
            try{
                // AudioTrack.setVolume exists from API 21; older devices use setStereoVolume with
                // the same gain on both channels. Failures, such as a track that is already
                // released, are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAudioTrack.setVolume(fakeMixVolume);
                } else {
                    mAudioTrack.setStereoVolume(fakeMixVolume, fakeMixVolume);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Timestamp of the last chunk written to the track, not the audible position; -1 right after a
     * seek.
     */
    public long getMusicTsMs() {
        return presentTimeMs;
    }

    public long getMusicDurationUs() {
        return durationUs;
    }

    /**
     * Posts MSG_RELEASE, then quitSafely lets every message already queued, including that one,
     * run before the looper stops. join blocks the caller until the teardown is done, including
     * doRelease's joins of the worker threads.
     */
    public void release() {
        if (state != STATE.RELEASE) {
            if (controlHandler != null) {
                controlHandler.obtainMessage(MSG_RELEASE).sendToTarget();
            }
            if (controlThread != null){
                try {
                    controlThread.quitSafely();
                    controlThread.join();
                    controlThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            controlHandler = null;
        }
    }

    /**
     * Allowed transitions are PLAY to PAUSE, STOP or RELEASE; PAUSE to PLAY, STOP or RELEASE; and
     * STOP to PLAY or RELEASE. Any other request, such as PAUSE while STOP, returns false and
     * leaves state unchanged, and callers then skip their notifications.
     */
    private boolean changeState(STATE dstState){
        boolean ret = false;
        switch(state){
            case PLAY:{
                if(dstState == STATE.PAUSE
                        || dstState == STATE.STOP
                        || dstState == STATE.RELEASE){
                    state = dstState;
                    ret = true;
                }
            }
            break;
            case PAUSE:{
                if(dstState == STATE.PLAY
                        || dstState == STATE.STOP
                        || dstState == STATE.RELEASE){
                    state = dstState;
                    ret = true;
                }
            }
            break;
            case STOP:{
                if(dstState == STATE.PLAY || dstState == STATE.RELEASE ){
                    ret = true;
                    state = dstState;
                }
            }
            default:
                break;
        }
        return ret;
    }

    /**
     * Message-based entry point, run on the caller's thread. The command comes from arg1 and its
     * argument from obj: a Boolean for LOCAL_PLAY, a String for PLAY, a Float for SEEK and VOLUME.
     * It does nothing once released.
     */
    public void doControlMusic(Message msg) {
        if (state != STATE.RELEASE) {
            switch (msg.arg1) {
                case MUSIC_LOCAL_PLAY:
                    // Takes effect at once by applying the stored volume again under the new flag.
                    enableAudioTrackPlay = (boolean)msg.obj;
                    doSetVolume(volume);
                    break;
                case MUSIC_PLAY:
                    play((String) msg.obj);
                    break;
                case MUSIC_PAUSE:
                    pause();
                    break;
                case MUSIC_RESUME:
                    resume();
                    break;
                case MUSIC_STOP:
                    stop();
                    break;
                case MUSIC_SEEK:
                    seek((Float)msg.obj);
                    break;
                case MUSIC_VOLUME:
                    setVolume((Float)msg.obj);
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch(message.what){
            case MSG_INIT:{
                registReceiver();
            }
            break;
            case MSG_START:{
                // A nonzero code from doPlay is passed to onError.
                int ret = doPlay((String)message.obj);
                if(ret != 0 && listener != null){
                    listener.onError(ret);
                }
            }
            break;
            case MSG_PAUSE:{
                doPause();
            }
            break;
            case MSG_RESUME: {
                doResume();
            }
            break;
            case MSG_STOP:{
                doStop();
            }
            break;
            case MSG_SEEK:{
                doSeek((Float)message.obj);
            }
            break;
            case MSG_RELEASE:{
                // Switching to RELEASE first makes both worker loops exit, so the joins in
                // doRelease can return.
                changeState(STATE.RELEASE);
                doRelease();
            }
            break;
            default:
                break;
        }

        return false;
    }

    private AudioListener listener;


    // Return: 0 - success; 1 - invalid file; 2 - audio format error; 3 - init audio track; 4 - wrong state
    private int doPlay(String url){
        int ret = AudioListener.ERROR_FILE_NOT_EXIST;
        this.url = url;
        if(isFileExist(url)) {
            boolean flag = true;
            // A new file is accepted only from STOP; calling play during PLAY or PAUSE returns
            // ERROR_STATE (4).
            if (state != STATE.STOP) {
                flag = false;
            }
            if(!flag){
                ret = AudioListener.ERROR_STATE;
            }else if (!detectAudioFormat(url)) {
                ret = AudioListener.ERROR_FORMAT;
            } else if (!initAudioTrack(sampleRate, channels)) {
                ret = AudioListener.ERROR_INIT_AUDIO_TRACK;
                try {
                    mMediaCodec.stop();
                    mMediaCodec.release();
                    mMediaCodec = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mediaExtractor.release();
                    mediaExtractor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                changeState(STATE.PLAY);
                decoderTimeUs = 0;
                presentTimeMs = 0;
                sawInputEOS = false;
                sawOutputEOS = false;
                listener.onMusicStart(sampleRate, channels);
                listener.onStateChange(STATE.PLAY.id());
                startInputThread();
                startOutputThread();
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Polls every 10 ms up to 100 times, so about 1 s at most, then goes on even if a worker is
     * still busy. State has already changed by then, so no new pass starts.
     */
    private void waitMediaCodecFinish(){
        int maxIter = 100;
        while ((inputThreadWork.get() || outputThreadWork.get())
                && maxIter > 0) {
            sleep(10);
            maxIter--;
        }
    }

    /**
     * Changes state first so the workers start no new pass, notifies the listener, waits for any
     * pass still running, then stops the codec, track and extractor. Each step has its own try so
     * one failure does not skip the others.
     */
    private void doStop(){
        if(changeState(STATE.STOP)){
            listener.onStateChange(state.id());
            waitMediaCodecFinish();
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaExtractor.release();
                mediaExtractor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only works from PLAY. AudioTrack.pause keeps the buffered data, and the workers go idle
     * because state is no longer PLAY.
     */
    private void doPause(){
        boolean ret = changeState(STATE.PAUSE);
        if(ret){
            listener.onStateChange(state.id());
            mAudioTrack.pause();
        }
    }

    /**
     * The extra PAUSE check is needed because changeState would also accept STOP to PLAY, which
     * would restart the workers with no codec running.
     */
    private void doResume(){
        if (state == STATE.PAUSE){
            boolean ret = changeState(STATE.PLAY);
            if(ret){
                listener.onStateChange(state.id());
                mAudioTrack.play();
            }
        }
    }

    /**
     * Pauses so the workers stop, waits for them, then flushes the track and codec to drop old
     * audio and moves the extractor to a sync sample close to the target. Clearing the EOS flags
     * lets a seek after the end of the file play again. Playback resumes only if it was playing,
     * so a seek while paused stays paused.
     */
    private void doSeek(float percent){
        if(state != STATE.STOP && state != STATE.RELEASE){
            STATE preState = state;
            doPause();
            waitMediaCodecFinish();
            mAudioTrack.pause();
            // -1 marks the position as unknown until the next chunk is decoded.
            presentTimeMs = -1;
            sawInputEOS = false;
            sawOutputEOS = false;
            mAudioTrack.flush();
            mMediaCodec.flush();

            mediaExtractor.seekTo((long)(durationUs * percent), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            if (preState == STATE.PLAY){
                doResume();
            }
        }
    }

    /**
     * Runs after state is RELEASE and joins both workers before freeing the codec, track and
     * extractor they use. mContext is cleared last because unRegisterReceiver needs it.
     */
    private void doRelease(){
        unRegisterReceiver();
        if (inputThread != null) {
            try {
                inputThread.join();
            } catch (Exception e) {
            }
            inputThread = null;
        }

        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (Exception e) {
            }
            outputThread = null;
        }

        if (mMediaCodec != null){
            try{
                mMediaCodec.stop();
                mMediaCodec.release();
            }catch (Exception e){
            }
            mMediaCodec = null;
        }

        if (mAudioTrack != null){
            try{
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            }catch(Exception e){
            }
            mAudioTrack = null;
        }

        if (mediaExtractor != null){
            try {
                mediaExtractor.release();
            }catch (Exception e){
            }
            mediaExtractor = null;
        }

        mContext = null;
    }

    /**
     * Stops the old track only if it is playing, then builds a streaming 16-bit PCM track with the
     * minimum buffer for this rate and layout. Any channel count other than 2 is treated as mono.
     * The new track takes targetStreamType as its stream.
     */
    private void newAudioTrack(int samplerate, int channels) throws Exception{
        try {
            if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int minBufferSize = AudioTrack.getMinBufferSize(samplerate, channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        streamType = targetStreamType;
        mAudioTrack= new AudioTrack(streamType, samplerate, channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.setPlaybackRate(samplerate);
    }

    /**
     * Builds the track, applies the stored volume to it, and starts it so that stream writes play
     * at once. Any exception gives false; doPlay and drainData both call this.
     */
    private boolean initAudioTrack(int samplerate, int channels) {
        boolean ret = true;
        try {
            newAudioTrack(samplerate,channels);
            doSetVolume(volume);
            mAudioTrack.play();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Treats url as a local file path; any exception, such as a null path, gives false, which
     * doPlay reports as ERROR_FILE_NOT_EXIST.
     */
    private boolean isFileExist(String url){
        boolean ret = false;
        try {
            File file = new File(url);
            ret = file.exists();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    private void onPlayEnd() {
        listener.onPlayEnd(url);
    }

    /**
     * Called from a worker thread. It reports ERROR_DECODER (0) and posts a stop instead of
     * calling doStop directly, so teardown runs on the control thread, where waitMediaCodecFinish
     * can wait for this worker's pass to finish.
     */
    private void onCodecException(){
        listener.onError(AudioListener.ERROR_DECODER);
        stop();
    }

    /**
     * Reuses an existing extractor and picks the first track whose MIME type starts with "audio".
     * It reads rate, channels and duration, then creates, configures and starts a decoder for that
     * MIME type and selects the track. It returns false if there is no audio track; only
     * IOException is caught here.
     */
    private boolean detectAudioFormat(String url) {
        boolean ret = false;
        int availableTrack = -1;
        MediaFormat mediaFormat = null;
        try {
            if (mediaExtractor == null) {
                mediaExtractor = new MediaExtractor();
            }
            mediaExtractor.setDataSource(url);
            final int trackCnt = mediaExtractor.getTrackCount();
            for (int i = 0 ; i < trackCnt ; i++ ) {
                if ( mediaExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                    availableTrack = i;
                    break;
                }
            }
            if ( availableTrack >= 0 ) {
                mediaFormat = mediaExtractor.getTrackFormat(availableTrack);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                mMediaCodec = MediaCodec.createDecoderByType(mime);
                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                // Null surface and null crypto with flags 0 configure a plain decoder.
                mMediaCodec.configure(mediaFormat,null,null,0);
                mMediaCodec.start();
                // These buffer arrays are indexed by the values returned from dequeueInputBuffer
                // and dequeueOutputBuffer; drainData fetches the output array again on
                // INFO_OUTPUT_BUFFERS_CHANGED.
                codecInputBuffers = mMediaCodec.getInputBuffers();
                codecOutputBuffers = mMediaCodec.getOutputBuffers();
                info = new MediaCodec.BufferInfo();
                mediaExtractor.selectTrack(availableTrack);
                ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * One pass waits up to 10 ms for an input buffer, copies the next sample into it and queues it
     * with that sample's time. When readSampleData returns a negative value, an empty buffer is
     * queued with the EOS flag and the last sample time. Any exception goes to onCodecException.
     */
    private void feedData() {
        try {
            if(sawInputEOS){
                sleep(100);
            }else{
                int inputBufIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufIndex >= 0) {
                    int sampleSize = 0;
                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                    sampleSize = mediaExtractor.readSampleData(dstBuf, 0);
                    if(sampleSize < 0){
                        sawInputEOS = true;
                        sampleSize = 0;
                    }else {
                        decoderTimeUs = mediaExtractor.getSampleTime();
                    }
                    mMediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize,
                            decoderTimeUs,sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // The extractor advances only after a real sample; after EOS there is nothing
                    // to move to.
                    if(!sawInputEOS){
                       mediaExtractor.advance();
                    }
                }
            }
        }catch (Exception e){
            onCodecException();
            e.printStackTrace();
        }
    }

    /**
     * Created once per player; it loops until RELEASE, feeding only in PLAY and otherwise sleeping
     * 100 ms. The work flag is set before the second state check, so waitMediaCodecFinish sees any
     * pass that may still touch the codec.
     */
    private void startInputThread() {
        if (inputThread == null) {
            inputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        switch (state) {
                            case PLAY:{
                                inputThreadWork.set(true);
                                if (state == STATE.PLAY) {
                                    feedData();
                                }
                                inputThreadWork.set(false);
                            }
                            break;
                            default:
                                sleep(100);
                        }
                    }
                }
            });
            inputThread.start();
        }
    }

    /**
     * One pass waits up to 10 ms for output and copies the PCM into decodeData. It sends the chunk
     * to the listener, then writes it to the track; a stream-mode write blocks, which paces
     * decoding to playback speed. On the EOS flag, sawOutputEOS makes onPlayEnd fire once.
     */
    private void drainData(){
        try{
            if(sawOutputEOS){
                sleep(100);
            }else{
                int outputBufIndex = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputBufIndex >= 0) {
                    ByteBuffer buf = codecOutputBuffers[outputBufIndex];
                    if (decodeData == null || decodeData.length < info.size) {
                        decodeData = new byte[info.size];
                        Log.i(TAG, "new alloc size " + info.size);
                    }
                    buf.get(decodeData, 0, info.size);
                    buf.clear();

                    if (info.size > 0) {
                        // For example, a presentationTimeUs of 1,234,567 gives presentTimeMs 1234.
                        presentTimeMs = info.presentationTimeUs / 1000;
                        // Headset changes take effect here, between chunks, by building a new
                        // track on the target stream.
                        if (targetStreamType != streamType) {
                            streamType = targetStreamType;
                            initAudioTrack(sampleRate, channels);
                        }
                        listener.onAudioData(decodeData, info.size);
                        mAudioTrack.write(decodeData, 0, info.size);
                    }

                    // Zero-size buffers, such as the final EOS one, skip the write but are still
                    // released back to the codec.
                    mMediaCodec.releaseOutputBuffer(outputBufIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                        onPlayEnd();
                    }
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = mMediaCodec.getOutputBuffers();
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat oformat = mMediaCodec.getOutputFormat();
                    mAudioTrack.setPlaybackRate(oformat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        }catch(Exception e){
            onCodecException();
            e.printStackTrace();
        }
    }

    /**
     * Same loop as the input thread, draining instead of feeding, with its own work flag.
     */
    private void startOutputThread() {
        if (outputThread == null) {
            outputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        switch (state) {
                            case PLAY:{
                                outputThreadWork.set(true);
                                if (state == STATE.PLAY) {
                                    drainData();
                                }
                                outputThreadWork.set(false);
                            }
                            break;
                            default:
                                sleep(100);
                        }
                    }
                }
            });
            outputThread.start();
        }
    }

    /**
     * An interrupt is logged and swallowed, so the worker loops keep running until state is
     * RELEASE.
     */
    private void sleep(long time){
        try{
            Thread.sleep(time);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Same string as Intent.ACTION_HEADSET_PLUG, which the wired-headset receiver switches on.
     */
    private static String HEADSET_PLUG_ACTION = "android.intent.action.HEADSET_PLUG";

    /**
     * The plugged flags feed updateStreamType. The registered flags make unRegisterReceiver
     * unregister only receivers that were registered.
     */
    private BluetoothProfile.ServiceListener mBTHeadsetListener = null;
    private BroadcastReceiver mBTHeadsetReceiver = null;
    private BluetoothAdapter mBTAdapter = null;
    private BluetoothProfile mBTHeadsetProxy = null;
    private boolean mIsBTHeadsetPlugged = false;
    private boolean mIsBTHeadSetRegistered = false;

    private BroadcastReceiver ccHeadsetReceiver = null;
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsWiredHeadsetPlugged = false;

    /**
     * Set by the phone-state listener; while true, doSetVolume forces the track gain to 0.
     */
    private boolean isInCall = false;
    private PhoneStateListener phoneStateListener = null;

    /**
     * Returns early without a context or the BLUETOOTH permission. The profile listener keeps the
     * headset proxy so unRegisterReceiver can close it. The starting plugged state comes from
     * getProfileConnectionState, and the receiver is registered only when a default adapter
     * exists.
     */
    void initBluetooth(Context context) {
        if (context == null
                || context.checkCallingOrSelfPermission(
                "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mBTHeadsetListener == null) {
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                        mBTHeadsetProxy = bluetoothProfile;
                    }
                    @Override
                    public void onServiceDisconnected(int i) {
                    }
                };
            }catch (Exception e){
            }
        }
        if (hasPermission(context, "android.permission.BLUETOOTH")) {
            try{
                mBTHeadsetReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only the state codes listed below change mIsBTHeadsetPlugged. Every
                        // received action, including the audio-state ones that match neither
                        // branch, then runs updateStreamType.
                        String action = intent.getAction();
                        if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                            int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -99);
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            switch (newState) {
                                case 2:
                                    if (device != null && (device.getBluetoothClass().hasService(2097152)
                                            || device.getBluetoothClass().hasService(4194304))) {
                                        mIsBTHeadsetPlugged = true;
                                    }
                                    break;
                                case 0:
                                    mIsBTHeadsetPlugged = false;
                                    break;
                            }
                        } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                            int newState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -99);
                            switch (newState) {
                                case 10:
                                    mIsBTHeadsetPlugged = false;
                                    break;
                                case 12:
                                    mIsBTHeadsetPlugged = true;
                                    break;
                            }
                        }
                        updateStreamType();
                    }
                };
            }catch (Exception e){
            }
            mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBTAdapter != null && mBTHeadsetListener != null) {
                mBTAdapter.getProfileProxy(context, mBTHeadsetListener, BluetoothProfile.HEADSET);
                int state = mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                if (BluetoothProfile.STATE_CONNECTED == state) {
                    mIsBTHeadsetPlugged = true;
                }
                IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
                filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                context.registerReceiver(mBTHeadsetReceiver, filter);
                mIsBTHeadSetRegistered = true;
            }
        }
    }

    /**
     * A "state" extra of 1 sets the wired flag, 0 clears it, and any other value leaves it
     * unchanged. The starting value comes from isWiredHeadsetOn, so registReceiver must set
     * audioManager before calling this.
     */
    private void initHeadSet(Context context) {
        if(ccHeadsetReceiver == null ){
            ccHeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action){
                        case Intent.ACTION_HEADSET_PLUG:{
                            int state = intent.getIntExtra("state", 0);
                            if(state == 1){
                                mIsWiredHeadsetPlugged = true;
                            }
                            else if(state == 0){
                                mIsWiredHeadsetPlugged = false;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    updateStreamType();
                }
            };
        }
        if (context != null) {
            try{
                context.registerReceiver(ccHeadsetReceiver, new IntentFilter(HEADSET_PLUG_ACTION));
            }catch(Exception e){
            }
            mIsHeadSetRegistered = true;
        }
        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * Any nonzero call state counts as being in a call, and each change applies the volume again.
     * The first reading happens right after listen(); at MSG_INIT there is no track yet, so that
     * first doSetVolume does nothing until initAudioTrack.
     */
    private void initPhoneStateListener(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    isInCall = state != 0 ? true : false;
                    doSetVolume(volume);
                }
            };
            try{
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                isInCall = telephonyManager.getCallState() != 0 ? true : false;
                doSetVolume(volume);
            }catch (Exception e){

            }
        }
    }

    private boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs for MSG_INIT on the control thread. The final updateStreamType sets targetStreamType
     * from the starting headset flags before MSG_START builds the first track.
     */
    private void registReceiver() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initHeadSet(mContext);
        initBluetooth(mContext);
        initPhoneStateListener(mContext);
        updateStreamType();
    }

    /**
     * Closes the headset proxy, unregisters each receiver only if its registered flag is set, and
     * stops call-state updates with LISTEN_NONE. It needs mContext, which is why doRelease calls
     * it before clearing mContext.
     */
    private void unRegisterReceiver() {
        if (mBTAdapter != null){
            if (mBTHeadsetProxy != null) {
                try{
                    mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadsetProxy);
                }catch (Exception e){
                }
                mBTHeadsetProxy = null;
            }
            mBTAdapter = null;
        }
        if (mBTHeadsetListener != null){
            mBTHeadsetListener = null;
        }

        Context context = mContext;
        if (context != null) {
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try{
                    context.unregisterReceiver(ccHeadsetReceiver);
                }catch (Exception e){
                }
                mIsHeadSetRegistered = false;
            }
            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try{
                    context.unregisterReceiver(mBTHeadsetReceiver);
                }catch (Exception e){
                }
                mIsBTHeadSetRegistered = false;
            }
            if (phoneStateListener != null) {
                try{
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }catch (Exception e){
                }
                phoneStateListener = null;
            }
        }

        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;
    }

    /**
     * Uses the voice-call stream unless a Bluetooth or wired headset is present, in which case it
     * uses the music stream. Only the target changes here. For example, unplugging the wired
     * headset with no Bluetooth connected sets STREAM_VOICE_CALL, and the next drained chunk
     * rebuilds the track on that stream.
     */
    private void updateStreamType() {
        int dstStreamType = AudioManager.STREAM_VOICE_CALL;
        if (mIsBTHeadsetPlugged || mIsWiredHeadsetPlugged) {
            dstStreamType = AudioManager.STREAM_MUSIC;
        }

        if (dstStreamType != targetStreamType) {
            targetStreamType = dstStreamType;
        }
    }

    /**
     * Callbacks come from several threads. onAudioData and onPlayEnd come from the output thread.
     * onError comes from the control thread or a worker. onMusicStart and onStateChange come from
     * the control thread. onVolumeChange comes from the setVolume caller, the control thread or
     * the phone listener. The error codes match doPlay's return values.
     */
    public static interface AudioListener {
        int ERROR_DECODER = 0;
        int ERROR_FILE_NOT_EXIST = 1;
        int ERROR_FORMAT = 2;
        int ERROR_INIT_AUDIO_TRACK = 3;
        int ERROR_STATE = 4;

        void onAudioData(byte[] audioData, int len);
        void onPlayEnd(String path);
        void onError(int error);
        void onVolumeChange(float volume);
        void onMusicStart(int samplerate, int channels);
        void onStateChange(int state);
    }

    /**
     * Returns the last detected format; the value stays after stop.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public float getMusicVolume() {
        return volume;
    }

    /**
     * The stream of the current track; it can trail targetStreamType until the next drained chunk.
     */
    public int getStreamType() {
        return streamType;
    }
}
