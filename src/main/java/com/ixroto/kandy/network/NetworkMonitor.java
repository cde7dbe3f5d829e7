package com.ixroto.kandy.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * This class contains methods for control network connection state.
 */
public class NetworkMonitor {

    private static final String TAG = NetworkMonitor.class.getSimpleName();

    private static NetworkMonitor instance = null;

    private NetworkChangeReceiver receiver;

    private NetworkMonitor() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Method for get instance of class.
     *
     * @return instance of class
     */
    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Method for get information about active network connection.
     *
     * @param context - context used to get the connectivity service
     * @return NetworkInfo object contains network connection information
     */
    public NetworkInfo getActiveNetworkInfo(Context context) {
        // Uses the given context, so the receiver can pass in its own context.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * Method for register listener that get listening for changes network connection.
     *
     * @param listener network change event from interface {@link NetworkChangeListener}
     */
    public void addListener(NetworkChangeListener listener) {
        registerListener(listener);
    }

    public void registerListener(NetworkChangeListener listener) {
        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");
        // The first listener creates the receiver and registers it once with the application
        // context. Later listeners only join its set.
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            receiver.addListener(listener);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            Kandy.getApplicationContext().registerReceiver(receiver, filter);
        } else {
            receiver.addListener(listener);
        }
    }

    /**
     * Method for unregister listener that get listening for changes network connection.
     *
     * @param listener network change event from interface {@link NetworkChangeListener}
     */
    public void unregisterListener(NetworkChangeListener listener) {
        KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener:  ");
        if (receiver != null) {
            // The receiver is unregistered and dropped once its last listener is gone; the next
            // registerListener starts a new one.
            receiver.removeListener(listener);
            if (receiver.hasListeners()) {
                return;
            }
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is only logged.
                Kandy.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                KandyLog.w(TAG, "unregisterNetwortConnectivityChangesListener:  reciver was not registered");
            }
            receiver = null;
        }
    }

    /**
     * Method for determine connect to network or not.
     *
     * @return true if have connection or false otherwise
     */
    public boolean isConnected() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(Kandy.getApplicationContext());
        // No active network gives null, which counts as not connected.
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    /**
     * Method for get network connection type.
     *
     * @return network connection type
     */
    public ConnectionType getConnectionType() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(Kandy.getApplicationContext());

        if (activeNetworkInfo == null) {
            return ConnectionType.NONE;
        }

        // A network that is still connecting already counts as WIFI or MOBILE here.
        if (activeNetworkInfo.isConnectedOrConnecting()) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectionType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectionType.MOBILE;

                // Any other active type, such as ethernet, is reported as NONE.
                default:
                    return ConnectionType.NONE;
            }
        } else {
            return ConnectionType.NONE;
        }
    }

    /**
     * Method for get network connection type name.
     *
     * @return Returns a human-readable name describing the type of the network.
     */
    public String getNetworkTypeName() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(Kandy.getApplicationContext());
        // Returns the literal "NONE" when there is no active network.
        return activeNetworkInfo == null ? "NONE" : activeNetworkInfo.getTypeName();
    }

    /**
     * Method for get network connection sub type name.
     *
     * @return Returns a human-readable name describing the subtype of the network.
     */
    public String getNetworkSubtypeName() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(Kandy.getApplicationContext());
        return activeNetworkInfo == null ? "NONE" : activeNetworkInfo.getSubtypeName();
    }
}
