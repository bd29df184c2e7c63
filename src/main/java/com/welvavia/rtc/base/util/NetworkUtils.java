package com.welvavia.rtc.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the type of the active network.
 */
public class NetworkUtils {
    /**
     * The value is what native code receives.
     */
    public enum NetworkType {
        Unknown(-1),
        None(0),
        Wifi(1),
        Mobile(2),
        Ethernet(3);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * None when no network is connected; Unknown when the type cannot be read (no
     * ConnectivityManager, ACCESS_NETWORK_STATE denied, or another transport).
     */
    @SuppressWarnings("deprecation")
    public static NetworkType getConnectivityStatus(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkType.Unknown;
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NetworkType.Unknown;
        }
        if (info == null || !info.isConnected()) {
            return NetworkType.None;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.Wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.Mobile;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.Ethernet;
            default:
                return NetworkType.Unknown;
        }
    }
}
