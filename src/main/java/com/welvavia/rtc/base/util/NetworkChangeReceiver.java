package com.welvavia.rtc.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Registered for CONNECTIVITY_ACTION; on each broadcast it tells the observer the type of the
 * active network, read through the context given to the constructor.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Context mContext;
    private NetworkChangeObserver mObserver;

    public NetworkChangeReceiver(Context context) {
        mContext = context;
    }

    public void setNetworkChangeObserver(NetworkChangeObserver observer) {
        mObserver = observer;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && mObserver != null) {
            mObserver.onNetworkChanged(NetworkUtils.getConnectivityStatus(mContext));
        }
    }
}
