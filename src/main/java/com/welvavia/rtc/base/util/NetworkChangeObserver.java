package com.welvavia.rtc.base.util;

/**
 * Told the new network type by NetworkChangeReceiver.
 */
public interface NetworkChangeObserver {
    void onNetworkChanged(NetworkUtils.NetworkType type);
}
