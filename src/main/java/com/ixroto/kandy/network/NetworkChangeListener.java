package com.ixroto.kandy.network;

import android.net.NetworkInfo;

/**
 * Listener of changes of the device's network connection.
 */
public interface NetworkChangeListener {

    /**
     * @param networkInfo the active network, null when there is none
     */
    void onConnectivityChange(NetworkInfo networkInfo);
}
