/*
 * Fans out connection notifications. The class is itself a
 * KandyConnectServiceNotificationListener, and it forwards each callback it receives, with the
 * same argument, to every listener registered through addNotificationListener. Its only state is
 * the listener set. That set is created on the first add, so before any registration it is null
 * and every dispatch method does nothing. The connection work itself is left to subclasses, which
 * implement the remaining ConnectServiceController methods such as login, logout and
 * getConnectionState.
 */
package com.ixroto.kandy.c.c.connect;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Used for dispatching connection notifications to registered listeners.<br>
 * 
 * Keeps track through interface callbacks about the {@link KandyConnectionState}.<br>
 * Also provides a way of collecting the {@link KandyConnectServiceNotificationListener} objects
 * with the {@link #addNotificationListener(KandyConnectServiceNotificationListener)} method.
 * 
 */
public abstract class ConnectNotificationDispatcher 
            implements KandyConnectServiceNotificationListener, 
            ConnectServiceController {
    
    /** List of listeners waiting for notifications */
    protected CopyOnWriteArraySet<KandyConnectServiceNotificationListener> listeners;

    /**
     * Adds a {@link KandyConnectServiceNotificationListener}<br>
     * 
     * @param listener - the {@link KandyConnectServiceNotificationListener} to add
     */
    @Override
    public void addNotificationListener(KandyConnectServiceNotificationListener listener) {
        // The set is created on the first registration and stays null until then. A
        // CopyOnWriteArraySet is used so that a dispatch loop iterates over a snapshot. A listener
        // that adds or removes listeners from inside a callback therefore does not disturb the
        // loop in progress.
        if (listeners == null)
            listeners = new CopyOnWriteArraySet<KandyConnectServiceNotificationListener>();

        // Because this is a set, adding a listener that is already present (by equals) keeps one
        // copy, so that listener is notified once per event.
        listeners.add(listener);
    }

    /**
     * Removes a {@link KandyConnectServiceNotificationListener}<br>
     * 
     * @param listener - the {@link KandyConnectServiceNotificationListener} to remove
     */
    @Override
    public void removeNotificationListener(KandyConnectServiceNotificationListener listener) {
        // Removing before any listener was ever added, or removing a listener that is not in the
        // set, does nothing.
        if (listeners != null)
            listeners.remove(listener);
    }

    @Override
    public void onCertificateError(String message) {
        // The null check covers the case where no listener was ever added. Every dispatch method
        // below follows the same guard-then-forward pattern and calls listeners in insertion
        // order, which is the iteration order of CopyOnWriteArraySet. An exception thrown by one
        // listener ends the loop, so the listeners after it are not called for that event.
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onCertificateError(message);
            }
        }
    }

    @Override
    public void onInvalidUser(String message) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onInvalidUser(message);
            }
        }
    }

    @Override
    public void onSessionExpired(String message) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSessionExpired(message);
            }
        }
    }

    @Override
    public void onSDKNotSupported(String message) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSDKNotSupported(message);
            }
        }
    }

    @Override
    public void onConnectionStateChanged(KandyConnectionState state) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onConnectionStateChanged(state);
            }
        }

    }

    @Override
    public void onServerConfigurationReceived(JSONObject config) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onServerConfigurationReceived(config);
            }
        }
    }

    @Override
    public void onSocketConnecting() {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketConnecting();
            }
        }
    }

    @Override
    public void onSocketConnected() {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketConnected();
            }
        }
    }

    @Override
    public void onSocketDisconnected() {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketDisconnected();
            }
        }
    }

    @Override
    public void onSocketFailedWithError(String errorData) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketFailedWithError(errorData);
            }
        }
    }

}
