/*
 * Manages the notification WebSocket: connecting with optional TLS, guarding the handshake with an
 * 8-second timeout, pinging while open, and retrying after drops or errors before telling the
 * NotificationEngine it gave up. connect() and disconnect() run their work through the
 * ThreadDispatcher, and WebSocketConnector feeds socket events back into the on* callbacks. The
 * counter field ties these together: onConnected zeroes it, each drop or error increments it and
 * schedules connect() again 400 ms later while it was below 10, and disconnect() jumps it to 15.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;

public class WebsocketComponent implements NotificationComponentInterface {

    private static final String TAG = "NotificationManager." + WebsocketComponent.class.getSimpleName();
    private static final int CONNECTION_TIMEOUT = 8000;

    private Handler reconnectHandler;
    private Runnable reconnectRunnable;
    Timer keepAliveTimer;
    /**
     * Set by onConnected and cleared by onDisconnected; isConnected() also needs the socket to be
     * OPEN, so both must agree.
     */
    boolean connected;
    private NotificationEngine engine;
    private WebSocketClient socket;
    private ThreadDispatcher threadDispatcher;
    private Handler socketHandler;
    private Runnable timeoutRunnable;
    // reconnect attempts made since the last successful connection
    private int counter = 0;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the component must be
     * created on a thread that has one; timeout and reconnect runnables then run on that thread.
     */
    public WebsocketComponent(NotificationEngine engine) {
        this.engine = engine;
        this.threadDispatcher = new ThreadDispatcher();
        this.socketHandler = new Handler();
        this.reconnectHandler = new Handler();
    }

    private void reconnectAfterDelay() {
        // One runnable is reused and any pending post is removed first, so an error followed at
        // once by a close, each calling here, still leaves only one connect() 400 ms later.
        if (reconnectRunnable == null) {
            reconnectRunnable = new Runnable() {

                @Override
                public void run() {
                    connect();
                }
            };
        } else {
            reconnectHandler.removeCallbacks(reconnectRunnable);
        }
        reconnectHandler.postDelayed(reconnectRunnable, 400);
    }

    private void sendKeepAlive(int intervalInSeconds) {
        // With the 10 passed by onConnected this is 10000 ms, used both as the first delay and as
        // the period, so the first ping goes out 10 s after connecting.
        int intervalInMillisec = intervalInSeconds * 1000;
        keepAliveTimer = new Timer();
        keepAliveTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (isConnected()) {
                    FramedataImpl1 pingFrame = FramedataImpl1.get(Framedata.Opcode.PING);
                    pingFrame.setFin(true);
                    socket.sendFrame(pingFrame);
                }
            }
        }, intervalInMillisec, intervalInMillisec);
    }

    private void stopKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
    }

    @Override
    public void connect() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // With no network, disconnect() runs instead, which also sets counter to 15, so
                // later drops schedule no automatic retry.
                if (!NetworkUtility.getInstance().isNetworkAvailable()) {
                    disconnect();
                    return;
                }
                // isConnecting() is also true while timeoutRunnable is pending, so repeated
                // connect() calls during the handshake return here instead of opening a second
                // socket.
                if (isConnecting()) {
                    LogManager.log(Constants.LogLevel.INFO, TAG
                            , "connect() :: Socket is already connecting "
                                    + Config.getNotificationUrl());
                    return;
                }
                if (isConnected()) {
                    LogManager.log(Constants.LogLevel.INFO, TAG
                            , "connect() :: Socket is already connected "
                                    + Config.getNotificationUrl());
                    return;
                }
                LogManager.log(Constants.LogLevel.INFO, TAG
                        , "connect() :: Socket is trying to connect to "
                                + Config.getNotificationUrl());
                socket = createWebsocket();

                if (Config.securedWSProtocol) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");

                        // The same keystore file supplies both the client key and the trusted
                        // certificates; without certificateValues the context uses the platform's
                        // default managers.
                        if (Config.certificateValues != null) {
                            KeyStore keyStoreFile = KeyStore.getInstance(Config
                                    .certificateValues.STORE_TYPE);
                            keyStoreFile.load(new FileInputStream(
                                            Config.certificateValues.KEY_STORE_FILE)
                                    , Config.certificateValues.STORE_PASSWORD.toCharArray());

                            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                            kmf.init(keyStoreFile, Config.certificateValues.KEY_PASSWORD
                                    .toCharArray());

                            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                            tmf.init(keyStoreFile);
                            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

                        } else {
                            sslContext.init(null, null, null);
                        }
                        SSLSocketFactory factory = sslContext.getSocketFactory();
                        socket.setSocket(factory.createSocket());
                    } catch (Exception e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG
                                , "Secure WebSocket connection can not be established: "
                                        + e.getLocalizedMessage());
                    }
                }

                socket.connect();
                // If onConnected does not clear this within CONNECTION_TIMEOUT (8000 ms), it
                // raises an error through the socket and closes it, which leads back into
                // onErrorReceived.
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        socket.onError(new Exception("Socket connection timeout"));
                        socket.close();
                    }
                };
                socketHandler.postDelayed(timeoutRunnable, CONNECTION_TIMEOUT);
            }
        });
    }

    /**
     * Creates a new {@link WebSocketClient} instance delegating events to
     * this {@link WebsocketComponent} instance.
     */
    public WebSocketClient createWebsocket() {
        return WebSocketConnector.createWebsocket(this);
    }

    @Override
    public synchronized void disconnect() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // With 15, the onDisconnected caused by the close below finds the count not below
                // 10 and raises it to 16, not 11, so it schedules neither a reconnect nor a
                // failure report.
                counter = 15;
                LogManager.log(Constants.LogLevel.INFO, TAG
                        , "disconnect() :: Socket is trying to disconnect");
                // A null socket counts as not yet disconnected, so the engine is still told
                // onDisconnected even when no socket exists.
                boolean isAlreadyDisconnected = (socket != null && socket
                        .getReadyState() == WebSocket.READYSTATE.CLOSED);
                if (!isAlreadyDisconnected) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    engine.onDisconnected();
                }
                stopKeepAlive();

                //remove cancel timer
                if (timeoutRunnable != null) {
                    socketHandler.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return (socket != null && socket.getReadyState() == WebSocket.READYSTATE.OPEN)
                && connected;
    }

    public boolean isConnecting() {
        return timeoutRunnable != null || (socket != null && socket.getReadyState() == WebSocket.READYSTATE.CONNECTING);
    }

    @Override
    public void onConnected() {
        //Reset reconnect counter on connect
        counter = 0;

        if (timeoutRunnable != null) {
            socketHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }

        connected = true;
        sendKeepAlive(10);
        LogManager.log(Constants.LogLevel.INFO, TAG
                , "onConnect() :: Socket is connected successfully");

        engine.onConnected();
    }

    @Override
    public void onDisconnected() {
        // The engine hears only the first drop after a successful connection (counter 0); drops
        // during retries stay internal.
        final boolean success = (counter == 0);
        connected = false;
        stopKeepAlive();
        if (success) {
            engine.onDisconnected();
        }

        // Trace from counter 0: drops 1 to 10 each schedule a retry and leave counter at 1 to 10;
        // the 11th finds 10, sets 11 and reports NETWORK_FAILURE, whose onErrorReceived raises it
        // to 12 and dispatches onFailedWithError. Later drops reach 13 and beyond and do nothing.
        if (counter++ < 10) {
            reconnectAfterDelay();

        } else if (counter == 11) {
            //report the failure to the engine
            onErrorReceived(new MobileException(Constants.ErrorCodes.NETWORK_FAILURE,
                    "Websocket connection could not be recovered"));
        }
    }

    @Override
    public void onErrorReceived(final MobileException exception) {
        LogManager.log(Constants.LogLevel.ERROR, TAG
                , "WebSocketComponent error occurred : " + exception.getMessage());
        socketHandler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = null;

        // Shares the counter with onDisconnected, so an error followed by a close each use up one
        // of the ten attempts.
        if (counter++ < 10) {
            reconnectAfterDelay();

        } else {
            threadDispatcher.dispatchTask(new Runnable() {
                @Override
                public void run() {
                    engine.onFailedWithError(exception);
                }
            });
        }
    }

    @Override
    public void onMessageReceived(final String response) {
        LogManager.log(Constants.LogLevel.TRACE, TAG
                , "onMessageReceived(String response) :: Method invoked");

        // The engine receives messages on the dispatcher's thread, not on the thread that invoked
        // this callback.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                engine.onMessageReceived(response);

            }
        });
    }
}
