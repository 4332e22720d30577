/*
 * Reports whether the device has an active network connection, and whether that connection is
 * Wi-Fi or mobile, by asking Android's ConnectivityManager. A lazily created singleton holds the
 * Context that init supplies. Until init is called, getNetworkInfo returns null and every check
 * answers false. Each check calls getNetworkInfo afresh, so its answer reflects the active network
 * at the moment of the call.
 */
package com.netease.androidcrashhandler.wifi4g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.androidcrashhandler.util.LogUtils;

/**
 *
 * 用于检测wifi,3g/2g等网络
 */
public class WifiCore {
    private static final String TAG = "WifiCore";
    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static WifiCore sWifiCore = null;
    private Context mContext = null;

    public static WifiCore getInstance() {
        if (sWifiCore == null)
            sWifiCore = new WifiCore();

        return sWifiCore;
    }

    private WifiCore() {
        super();
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Returns null if init was not called, if the service is unavailable, if no network is active,
     * or if the lookup throws. A thrown exception is only logged as a warning.
     */
    public NetworkInfo getNetworkInfo() {
        NetworkInfo netWorkInfo = null;
        if (mContext != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    netWorkInfo = connectivity.getActiveNetworkInfo();
                }
            } catch (Exception e) {
                LogUtils.w(
                        TAG, "NetworkStatus [getNetworkInfo]= " + e);
            }
        }
        return netWorkInfo;
    }

    public boolean isConnectedWifi() {  //是否存在wifi连接
        boolean connected = false;
        NetworkInfo info = getNetworkInfo();
        if (info != null) {
            LogUtils.i(
                    "trace", "WifiCore [isConnectedWifi] info.isConnected=" + info.isConnected() +
                            ", info.getType=" + info.getType());
        }

        // Both the connected state and the Wi-Fi type are required, so a Wi-Fi network that is
        // still connecting yields false.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI)
            connected = true;
        return connected;
    }

    public boolean isConnectedMobile() { // 是否存在移动网络连接
        boolean connected = false;
        NetworkInfo info = getNetworkInfo();
        if (info != null) {
            LogUtils.i(
                    "trace", "WifiCore [isConnectedWifi] info.isConnected=" + info.isConnected() +
                            ", info.getType=" + info.getType());
        }

        // The same test as the Wi-Fi check, but against TYPE_MOBILE. Other types, such as
        // Ethernet, count for neither check.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE)
            connected = true;
        return connected;
    }

    public boolean isConnectNet() { // 是否存在网络连接

        boolean conn = false;
        NetworkInfo info = getNetworkInfo();

        // Any connected type counts here, so this is true whenever either typed check would be
        // true, and for other types as well.
        if (info != null && info.isConnected()) {
            conn = true;
        }
        return conn;
    }
}
