/*
 * Tracks a long-polling connection as a single on/off flag and relays connection and message
 * callbacks to the NotificationEngine. connect() raises the flag and starts the worker thread,
 * disconnect() only lowers it, and isConnected() reports it. onConnected, onDisconnected and
 * onMessageReceived pass straight through to the engine, while errors are only logged.
 */
package com.ixroto.mobile.core.NotificationEngine.longpolling;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;

public class LongpollingComponent implements NotificationComponentInterface {

    private static final String TAG = "NotificationManager." + LongpollingComponent.class.getSimpleName();
    /**
     * Static, so every instance shares it, and each constructor call resets it to false, clearing
     * the state seen by any existing instance.
     */
    private static boolean startPolling;
    private Thread thread;
    private NotificationEngine engine;

    public LongpollingComponent(NotificationEngine engine) {
        startPolling = false;
        this.engine = engine;
    }

    @Override
    public void connect() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Socket is trying to connect to " + Config.getNotificationUrl());
        startPolling = true;
        // A Thread may be started only once, so a second connect() on the same instance throws
        // IllegalThreadStateException.
        thread.start();
    }

    @Override
    public void disconnect() {
        startPolling = false;
        LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method call");
    }

    @Override
    public boolean isConnected() {
        return startPolling;
    }

    @Override
    public void onConnected() {
        engine.onConnected();
    }

    @Override
    public void onDisconnected() {
        engine.onDisconnected();
    }

    @Override
    public void onErrorReceived(MobileException exception) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "onErrorReceived()", exception);
    }

    @Override
    public void onMessageReceived(String response) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "onMessageReceived() :: Method call");
        engine.onMessageReceived(response);
    }
}
