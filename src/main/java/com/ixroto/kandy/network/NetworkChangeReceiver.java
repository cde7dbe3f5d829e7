package com.ixroto.kandy.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This Class is custom broadcast receiver that notify set listeners
 * when network state has been changed.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * A HashSet, so adding the same listener twice notifies it once. Notification order is not
     * defined.
     */
    private Set<NetworkChangeListener> listeners;

    /**
     * The network seen at the previous broadcast. It is compared with the next one to drop repeat
     * events.
     */
    NetworkInfo lastNetworkInfo;


    /**
     * Returns TRUE if the given network is connected or connecting and FALSE otherwise.
     *
     * @param networkInfo NetworkInfo object of current active network
     * @return TRUE if the given network is connected or connecting and FALSE otherwise
     */
    public static boolean isNetworkConnected(final NetworkInfo networkInfo) {
        KandyLog.d(TAG, "isConnected: activeNetwork: " + networkInfo);
        boolean isConnected = false;
        // Connecting counts as connected, so this returns true before traffic can flow.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isConnected = true;
        }

        return isConnected;
    }

    // Networks count as the same when their extra info matches, ignoring case.
    private boolean isSameNetwork(final NetworkInfo newNetworkInfo, final NetworkInfo currentNetworkInfo) {
        KandyLog.d(TAG, "isSameNetwork: newNetworkInfo");
        boolean isSameNetwork = false;
        // Returns false when either side is null or the new network has no extra info. In those
        // cases every broadcast is passed on to listeners.
        if ((newNetworkInfo != null) && (currentNetworkInfo != null) && (newNetworkInfo.getExtraInfo() != null)) {
            KandyLog.d(TAG, "isSameNetwork: newNetworkInfo: " + newNetworkInfo + " currentNetworkInfo: " + currentNetworkInfo);
            isSameNetwork = newNetworkInfo.getExtraInfo().equalsIgnoreCase(currentNetworkInfo.getExtraInfo());
        }

        return isSameNetwork;
    }

    /**
     * Add listener that observe event of network connectivity
     *
     * @param listener is listener of event
     */
    public void addListener(NetworkChangeListener listener) {
        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");
        if (listeners == null) {
            listeners = new HashSet<NetworkChangeListener>();
        }
        listeners.add(listener);
    }

    /**
     * Remove listener
     *
     * @param listener - is listener of event
     */
    public void removeListener(NetworkChangeListener listener) {
        KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener:  ");
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public boolean hasListeners() {
        return listeners != null && !listeners.isEmpty();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Reads the current active network instead of the broadcast intent, so the state is the
        // latest one when this runs.
        NetworkInfo networkInfo = NetworkMonitor.getInstance().getActiveNetworkInfo(context);

        KandyLog.d(TAG, "onReceive: networkInfo: " + networkInfo);

        if (isSameNetwork(networkInfo, lastNetworkInfo)) {
            KandyLog.w(TAG, "onReceive:  ignore network change event cause we are in the same network");
        } else {
            if (listeners != null) {
                KandyLog.d(TAG, "onReceive:  network change event received, notify listeners");
                Iterator<NetworkChangeListener> iterator = new HashSet<NetworkChangeListener>(listeners).iterator();
                while (iterator.hasNext()) {
                    NetworkChangeListener listener = iterator.next();
                    listener.onConnectivityChange(networkInfo);
                }
            }
        }
        // Updated after every broadcast, including ignored ones, so the next event is compared
        // with the latest network.
        lastNetworkInfo = networkInfo;
    }
}
