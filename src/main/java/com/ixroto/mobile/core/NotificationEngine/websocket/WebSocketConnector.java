/*
 * Builds the WebSocketClient for the notification URL and turns its four socket events into
 * WebsocketComponent callbacks. Messages and opens are forwarded inline, on whatever thread the
 * client calls them from. Close and error are logged and then handed to ThreadManager, with errors
 * wrapped as a MobileException carrying SYSTEM_FAILURE. The component keeps the returned client
 * and starts it with connect().
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnector {

    protected static final String TAG = "WebSocketConnector";

    /**
     * Creates and return a new {@link WebSocketClient} instance,
     * delegating events to the provided {@link WebsocketComponent}.
     */
    public static WebSocketClient createWebsocket(final WebsocketComponent websocketComponent) {
        // Config is read on each call, so a changed notification URL applies to the next socket; a
        // malformed URL makes URI.create throw IllegalArgumentException before any client exists.
        URI uri = URI.create(Config.getNotificationUrl());
        return new WebSocketClient(uri) {

            // message received
            @Override
            public void onMessage(final String message) {
                LogManager.log(Constants.LogLevel.INFO, TAG
                        , "onMessage(String message) :: Method invoked");
                websocketComponent.onMessageReceived(message);
            }

            // connection opened
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                websocketComponent.onConnected();
            }

            // connection closed
            @Override
            public void onClose(int i, final String s, boolean b) {
                LogManager.log(Constants.LogLevel.INFO, TAG
                        , "WebSocket was closed. (" + i + ") reason:" + s);

                // Unlike onOpen and onMessage, the component's disconnect handling, which may
                // schedule a reconnect, is not run inside this callback but passed to
                // ThreadManager.
                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        websocketComponent.onDisconnected();
                    }
                });
            }

            // error occurred
            @Override
            public void onError(final Exception exception) {
                LogManager.log(Constants.LogLevel.INFO, TAG
                        , "WebSocket error with description : " + exception.getLocalizedMessage());

                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        // Only the message text is kept; the original exception's type and stack
                        // trace are not carried into the MobileException.
                        websocketComponent.onErrorReceived(new MobileException(Constants.ErrorCodes.SYSTEM_FAILURE,
                                exception.getMessage()));
                    }
                });
            }
        };
    }
}
