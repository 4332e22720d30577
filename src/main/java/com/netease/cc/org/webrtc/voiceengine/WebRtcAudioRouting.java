/*
 * Picks the device's audio output route (speakerphone, wired headset or Bluetooth headset) and
 * keeps Bluetooth SCO in step with it, using AudioManager. init starts a looper thread, which
 * creates the event handler, registers the wired and Bluetooth broadcast receivers and the
 * call-state listener, then applies an initial route. Receivers and the listener turn system
 * events into handler messages through sendEvent. The handler passes each message to onEvent on
 * the routing thread, which updates the plug and SCO flags and recomputes the route. enableSco and
 * disableAudioRouting change flags from the caller's thread, and dispose tears everything down and
 * stops the looper thread.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * AudioRouting determines the state of available audio routes and the status of the Bluetooth SCO connection.
 * Routing events are handled on a dedicated looper thread.
 */

public class WebRtcAudioRouting {

    public static final String TAG = "AudioRoute";

    /**
     * Public route codes; the private mCurrentRouting field starts at -1, the same value as
     * AUDIO_ROUTE_DEFAULT, meaning no route has been applied yet.
     */
    public static final int AUDIO_ROUTE_DEFAULT = -1;
    public static final int AUDIO_ROUTE_HEADSET = 0;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 1;
    public static final int AUDIO_ROUTE_HEADSETBLUETOOTH = 2;

    /**
     * Event codes carried in Message.what; the ON/OFF values below travel in Message.arg1.
     */
    private static final int EVENT_HEADSET_PLUGIN = 1;
    private static final int EVENT_BLUETOOTH_PLUGIN = 2;
    private static final int EVENT_BLUETOOTH_SCO_CHANGED = 3;
    private static final int EVENT_CALL_STATE_CHANGED = 4;

    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * When false, updateCurrentRouting and updateBtSco return without touching AudioManager.
     */
    private boolean mRoutingEnabled = true;
    /**
     * Set through enableSco; SCO is started only when this is true and the current route is
     * Bluetooth.
     */
    private boolean mNeedSco = false;

    private CCHeadsetReceiver ccHeadsetReceiver;
    private BTHeadsetBroadcastReceiver mBTHeadsetReceiver;

    // Bluetooth related
    private BluetoothAdapter mBTAdapter;
    private ServiceListener mBTHeadsetListener;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Record whether each receiver was registered, so dispose only unregisters receivers that init
     * registered.
     */
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsBTHeadSetRegistered = false;

    private boolean mIsBTHeadsetPlugged = false;
    /**
     * Last SCO state seen from broadcasts; startBtSco skips its work when this equals
     * SCO_AUDIO_STATE_CONNECTED.
     */
    private int mBtScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    private boolean mIsWiredHeadsetPlugged = false;

    /**
     * Compared with each newly computed target so that speakerphone and SCO are only changed when
     * the route actually differs.
     */
    private int mCurrentRouting = -1;
    private BluetoothHeadset mBTHeadset;
    private final AudioManager audioManager;

    /**
     * Held weakly; every use checks for null and skips context-dependent work once the context is
     * gone.
     */
    private WeakReference<Context> mContext;

    private EventHandler mEventHandler;

    private AudioRoutingThread mThread;

    /**
     * Only stores the context and looks up AudioManager; no listeners exist until init has run and
     * the routing thread has started.
     */
    WebRtcAudioRouting(Context context) {
        mContext = new WeakReference<Context>(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns at once; the receivers, listeners and first route are set up later on the new
     * thread, and sendEvent drops any event sent before the handler exists.
     */
    public void init() {
        mThread = new AudioRoutingThread();
        mThread.start();
    }

    /**
     * Runs on the routing thread after Looper.prepare, so the no-argument EventHandler binds to
     * that thread's looper. The wired headset and Bluetooth flags must be seeded before
     * updateCurrentRouting picks the first route.
     */
    private boolean inerInit() {
        mEventHandler = new EventHandler();
        initHeadSet();
        initBluetooth();
        initPhoneStateListener();
        updateCurrentRouting();
        return true;
    }

    /**
     * Teardown order: release the headset profile proxy, stop call-state updates, unregister both
     * receivers, then quit and join the routing thread. Each step is guarded so a partly
     * initialised object can still be disposed.
     */
    public void dispose() {
        Logging.d(TAG, "AudioRouting dispose");
        if (mBTAdapter != null) {
            if (mBTHeadset != null) {
                // Hands the proxy obtained in onServiceConnected back to the adapter.
                mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadset);
                mBTHeadset = null;
            }
            mBTAdapter = null;
        }

        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }

        Context context = mContext.get();

        if (context != null) {
            if (mPhoneStateListener != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // LISTEN_NONE removes the listener registered in initPhoneStateListener.
                    tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                } catch (Exception e) {
                    Logging.d(TAG, "unable to stop listening phone state " + e);
                }
                mPhoneStateListener = null;
            }
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try {
                    context.unregisterReceiver(ccHeadsetReceiver);
                } catch (Exception e) {
                    Logging.d(TAG,"unable to unregisterReceiver ccHeadsetReceiver" + e.getMessage());
                }
                mIsHeadSetRegistered = false;
            }

            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try {
                    context.unregisterReceiver(mBTHeadsetReceiver);
                } catch (Exception e) {
                    Logging.d(TAG, "unable to unregisterReceiver mBTHeadsetReceiver" + e.getMessage());
                }
                mIsBTHeadSetRegistered = false;
            }
        }

        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;

        if (mThread != null) {
            // Blocks until the routing thread's looper has quit and the thread has ended.
            mThread.joinThread();
        }
    }

    /**
     * Events are queued to the routing thread rather than handled inline, so all flag updates in
     * onEvent run on one thread. If the handler is not yet created, the event is silently dropped.
     */
    public void sendEvent(int eventType, int stateInfo) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(eventType, stateInfo, 0);
            mEventHandler.sendMessage(m);
        }
    }

    /**
     * Only called from EventHandler on the routing thread. For example, a headset-plug event with
     * stateInfo 1 sets mIsWiredHeadsetPlugged and reroutes, but an SCO event whose state is
     * CONNECTED only records the state and returns.
     */
    public void onEvent(int eventType, int stateInfo) {
        Logging.d(TAG, "onEvent: [" + eventType + "], extra arg: " + stateInfo);
        if (eventType == EVENT_HEADSET_PLUGIN) {
            mIsWiredHeadsetPlugged = (stateInfo == ON);
        } else if (eventType == EVENT_BLUETOOTH_PLUGIN) {
            mIsBTHeadsetPlugged = (stateInfo == ON);
        } else if (eventType == EVENT_BLUETOOTH_SCO_CHANGED) {
            mBtScoState = stateInfo;
            // don't need to update the current sound routing.
            if (mBtScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                return;
            }
        } else if (eventType == EVENT_CALL_STATE_CHANGED) {
            // Any call-state change resets the SCO state to disconnected, so the next startBtSco
            // does not skip its connect calls.
            mBtScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
        }
        updateCurrentRouting();
    }

    /**
     * checkCallingOrSelfPermission passes if either the calling process or this app holds the
     * permission.
     */
    protected boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @brief init Bluetooth headset monitoring
     */
    void initBluetooth() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        // init serviceListener
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            Logging.d(TAG, "do not support BT monitoring on this device");
            return;
        }

        if (mBTHeadsetListener != null) {
            Logging.d(TAG, "Bluetooth service Listener already been initialized");
        } else {
            try {
                mBTHeadsetListener = new ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logging.d(TAG, "onServiceConnected " + profile + " =? headset(1)");
                        if (profile == BluetoothProfile.HEADSET) {
                            // The proxy arrives asynchronously after getProfileProxy, so
                            // mBTHeadset can still be null when the first route is applied; the
                            // SCO methods then skip the reflective call.
                            mBTHeadset = (BluetoothHeadset) proxy;
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        Logging.d(TAG, "onServiceDisconnected " + profile + " =? headset(1)");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = null;
                        }
                    }
                };
            } catch (Exception e) {
                Logging.d(TAG, "initialize failed: unable to create BluetoothProfile.ServiceListener, err=" + e.getMessage());
            }
        }
        // init Bluetooth headset broadcast receiver.
        if (!hasPermission(context, Manifest.permission.BLUETOOTH)) {
            Logging.w(TAG, "lacks BLUETOOTH permission");
            return;
        }

        try {
            mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();

        } catch (Exception e) {
            Logging.d(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" + e.getMessage());
        }
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter == null || mBTHeadsetListener == null) {
            Logging.d(TAG, "initialize: failed to get bluetooth adapter!!");
            return;
        }
        // Asynchronous request; the result comes back through onServiceConnected.
        mBTAdapter.getProfileProxy(context, mBTHeadsetListener, BluetoothProfile.HEADSET);
        // Initial Bluetooth setup
        if (mBTAdapter.getProfileConnectionState(BTHeadsetBroadcastReceiver.LOCAL_BT_PROFILE) == BluetoothHeadset.STATE_CONNECTED) {
            mIsBTHeadsetPlugged = true;
        }
        Logging.d(TAG, "BT headset setup: BTHeadsetPlugged = " + mIsBTHeadsetPlugged);

        IntentFilter bt = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        bt.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        bt.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        bt.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        try {
            context.registerReceiver(mBTHeadsetReceiver, bt);
        } catch (Exception e) {
            Logging.d(TAG, "registerReceiver mBTHeadsetReceiver error: " + e);
        }
        // Set even when registerReceiver threw, so dispose will still try to unregister the
        // receiver and will log any failure.
        mIsBTHeadSetRegistered = true;
    }

    /**
     * @brief set the phone state listener.
     */
    private void initPhoneStateListener() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each call-state change is queued as an event and also passed at once to WebRtcAudioTrack
        // and WebRtcAudioRecord as a boolean: true for ringing or off-hook, false for idle.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Logging.d(TAG, "onCallStateChanged " + state);
                // State changed. Send out an event.
                sendEvent(EVENT_CALL_STATE_CHANGED, state);
                // Tell the audio track and record whether a call is active.
                WebRtcAudioTrack.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
                WebRtcAudioRecord.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        try {
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            Logging.d(TAG, "listen phone state error " + e);
        }
    }

    /**
     * @brief Initiates BroadcastReceiver for wired headset and monitors current route conditions
     */
    private void initHeadSet() {
        // The receiver is reused if one already exists, so repeated initialisation does not create
        // a second instance.
        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new CCHeadsetReceiver();
        }
        Context context = mContext.get();
        if (context != null) {
            try {
                context.registerReceiver(ccHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            } catch (Exception e) {
                Logging.d(TAG,"registerReceiver ccHeadsetReceiver error: " + e);
            }
            mIsHeadSetRegistered = true;
        }
        // Read after registering, so the initial plug state is known even if no plug broadcast
        // arrives.
        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * @brief Updates the current output audio route of the device and calls doSetAudioOutputRouting
     */
    private void updateCurrentRouting() {
        if (!mRoutingEnabled) {
            Logging.d(TAG, "mRoutingEnabled false");
            return;
        }
        int routingTarget = AUDIO_ROUTE_SPEAKERPHONE;//default is using the speaker phone.

        if (mIsBTHeadsetPlugged) {
            routingTarget = AUDIO_ROUTE_HEADSETBLUETOOTH;
        } else if (mIsWiredHeadsetPlugged) {
            routingTarget = AUDIO_ROUTE_HEADSET;
        }

        Context context = mContext.get();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If no TelephonyManager is available, the device is treated as idle and the route is
            // applied.
            int state = TelephonyManager.CALL_STATE_IDLE;

            if (tm != null) {
                state = tm.getCallState();
            }

            if (state != TelephonyManager.CALL_STATE_IDLE) {
                Logging.d(TAG, "updateCurrentRouting in call " + state);
            } else {
                Logging.d(TAG, "updateCurrentRouting " + mCurrentRouting + ", target routing " + routingTarget + ", mNeedSco " + mNeedSco);

                // Throwable is caught so that a failing AudioManager or reflection call cannot end
                // the routing thread's looper.
                try {
                    doSetAudioOutputRouting(routingTarget);
                } catch (Throwable e) {
                    Logging.e(TAG,"doSetAudioOutputRouting error " + e);
                }

                Logging.d(TAG,"updateCurrentRouting done, speaker on " + audioManager.isSpeakerphoneOn() + ", mode " + audioManager.getMode());
            }
        }

    }

    /**
     * @brief Sets the speakerphone state for the new routing target and updates Bluetooth SCO.
     * @param routingTarget The new routing target want to set.
     */
    private void doSetAudioOutputRouting(int routingTarget) {
        // Because mCurrentRouting starts at -1, the first call always applies a route. The
        // speakerphone is turned on only for target 1 and off for targets 0 and 2, and SCO is then
        // started or stopped to match.
        if (mCurrentRouting != routingTarget) {
            mCurrentRouting = routingTarget;
            audioManager.setSpeakerphoneOn(routingTarget == AUDIO_ROUTE_SPEAKERPHONE);
            updateBtSco();
        }
    }

    /**
     * Called both after a route change and from enableSco. Every route other than Bluetooth stops
     * SCO, as does Bluetooth when SCO is not requested.
     */
    private void updateBtSco() {
        if (mRoutingEnabled) {
            if (mNeedSco && mCurrentRouting == AUDIO_ROUTE_HEADSETBLUETOOTH) {
                startBtSco();
            } else {
                stopBtSco();
            }
        }
    }

    /**
     * Runs on the caller's thread, not through the handler, and applies the SCO decision to the
     * route already chosen.
     */
    public void enableSco(boolean needSco) {
        mNeedSco = needSco;
        updateBtSco();
    }

    /**
     * Asks AudioManager to route over SCO and start it, then calls the headset proxy's
     * connectAudio by reflection when the proxy is connected. Reflection failures are printed and
     * otherwise ignored.
     */
    private void startBtSco() {
        Logging.d(TAG, "startBtSco, current state " + mBtScoState);
        // Nothing to do if SCO is already connected.
        if (mBtScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            return;
        }
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
        if (mBTHeadset != null) {
            try {
                @SuppressLint("PrivateApi") Method method = mBTHeadset.getClass().getMethod("connectAudio");
                method.invoke(mBTHeadset);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike startBtSco, this does not look at mBtScoState and issues the stop calls every time it
     * runs.
     */
    private void stopBtSco() {
        Logging.d(TAG, "stopBtSco, current state " + mBtScoState);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        if (mBTHeadset != null) {
            try {
                @SuppressLint("PrivateApi") Method method = mBTHeadset.getClass().getMethod("disconnectAudio");
                method.invoke(mBTHeadset);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing true disables routing. The current speaker and SCO settings are left as they are,
     * and passing false again does not reroute until the next event or enableSco call.
     */
    public void disableAudioRouting(boolean need) {
        mRoutingEnabled = !need;
    }

    /**
     * Turns ACTION_HEADSET_PLUG broadcasts into EVENT_HEADSET_PLUGIN events.
     */
    class CCHeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // A missing "state" extra defaults to 0 and is reported as unplugged; values
                    // other than 0 and 1 send no event.
                    int state = intent.getIntExtra("state", 0);

                    if (state == 1) {
                        Logging.d(TAG, "EVENT_HEADSET_PLUGIN, ON");
                        sendEvent(EVENT_HEADSET_PLUGIN, ON);
                    } else if (state == 0) {
                        Logging.d(TAG, "EVENT_HEADSET_PLUGIN, OFF");
                        sendEvent(EVENT_HEADSET_PLUGIN, OFF);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {
        /**
         * The headset profile whose connection state is queried at setup and when the adapter
         * turns on.
         */
        public static final int LOCAL_BT_PROFILE = BluetoothProfile.HEADSET;

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handles three actions: headset connection changes, SCO audio state updates and
            // adapter on/off changes. Other actions send no event.
            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // -99 is a default that matches no state, so a missing extra falls to the default
                // branch.
                int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -99);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (connectState) {
                    case BluetoothHeadset.STATE_CONNECTED:
                        // A connection counts as a headset only if the device advertises an audio
                        // or telephony service; a disconnection is always reported, whatever the
                        // device.
                        if (device != null && (device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || device.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY))) {
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON ");
                            sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
                        }
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    default:
                        break;
                }
            }
            // Bluetooth SCO audio state changed.
            else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
                int oldState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);

                Logging.d(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + oldState + ", new " + state);

                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        // On SCO connect, the bonded devices are scanned, and at most one event is
                        // sent because of the break, only if some bonded device offers audio or
                        // telephony.
                        if (mBTAdapter != null) {
                            Set<BluetoothDevice> mDeviceSet = mBTAdapter.getBondedDevices();
                            for (BluetoothDevice element : mDeviceSet) {
                                if (element.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || element.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)) {
                                    Logging.d(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, ON");
                                    sendEvent(EVENT_BLUETOOTH_SCO_CHANGED, ON);
                                    break;
                                }
                            }
                        }

                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Logging.d(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, OFF");
                        sendEvent(EVENT_BLUETOOTH_SCO_CHANGED, OFF);
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // When the adapter turns back on, a plug-in event is sent only if the
                        // headset profile already reports a connection.
                        if (mBTAdapter != null && mBTAdapter.getProfileConnectionState(LOCAL_BT_PROFILE) == BluetoothHeadset.STATE_CONNECTED) {
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON");
                            sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Owns the looper on which EventHandler delivers events; mLooper is volatile because
     * joinThread reads it from another thread.
     */
    private class AudioRoutingThread extends Thread {
        private volatile Looper mLooper;

        public void run() {
            Looper.prepare();
            inerInit();
            // Published only after inerInit returns, so joinThread cannot quit the looper before
            // setup has finished.
            mLooper = Looper.myLooper();
            Looper.loop();
            Logging.d(TAG, "AudioRoutingThread exit");
        }

        /**
         * Spins with yield until the looper is published, then quits it and joins. An interrupted
         * join is ignored, and the loop retries while the thread is still alive.
         */
        public void joinThread() {
            while (isAlive()) {
                try {
                    Looper looper = mLooper;
                    if (looper == null) {
                        Thread.yield();
                        continue;
                    }
                    looper.quit();
                    join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Bound to the routing thread's looper; it passes the message's what and arg1 to onEvent as
     * event type and state.
     */
    private class EventHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg != null) {
                onEvent(msg.what, msg.arg1);
            }
        }
    }
}
