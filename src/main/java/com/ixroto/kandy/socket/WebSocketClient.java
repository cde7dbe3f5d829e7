/*
 * Adapts the org.java_websocket client to the app's connection interface and fans its lifecycle
 * callbacks out to registered socket listeners. Callers add listeners, call prepareSocket so a wss
 * address gets a TLS socket, then connect; incoming text frames go through MessageParser and the
 * resulting list, which may be null, reaches each listener. send serializes a JSON object to a
 * text frame, and disconnect starts the close, after which onClose notifies listeners.
 */
package com.ixroto.kandy.socket;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.http.WebSocketConnection;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WebSocketClient extends org.java_websocket.client.WebSocketClient implements WebSocketConnection {
    private static final String TAG = WebSocketClient.class.getSimpleName();

    /**
     * Created lazily by addListener; a HashSet, so adding the same listener twice registers it
     * once, and each callback loop skips when no listener was ever added.
     */
    protected Set<SocketListener> listeners;

    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    private void createSslSocket() {
        KandyLog.d(TAG, "selfSignedCertificate: ");
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
            SSLSocketFactory factory = sslContext.getSocketFactory();
            // Unconnected TLS socket using the default trust managers
            Socket socket = factory.createSocket();
            // The library connects and handshakes over this socket instead of opening a plain one;
            // on any exception above it is not set.
            this.setSocket(socket); // pass the TLS socket to the websocket
        } catch (NoSuchAlgorithmException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage() , e);
        } catch (KeyManagementException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage() , e);
        } catch (IOException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage() , e);
        }
    }

    public void prepareSocket() {
        KandyLog.d(TAG, "create: ");
        // Only the exact lowercase scheme wss gets a TLS socket; prepareSocket must run before
        // connect to have any effect.
        if (uri.getScheme().equals("wss")) {
            createSslSocket();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        KandyLog.d(TAG, "onClose: code: " + code + " reason: " + reason + " remote: " + remote);

        if (listeners != null) {
            for (SocketListener listener : listeners) {
                listener.onSocketDisconnected(code, reason, remote);
            }
        }

    }

    public void addListener(SocketListener listener) {
        if (listeners == null)
            listeners = new HashSet<SocketListener>();
        listeners.add(listener);
    }

    @Override
    public void onError(Exception ex) {
        KandyLog.d(TAG, "onError: ex: " + ex);

        if (listeners != null) {
            for (SocketListener listener : listeners) {
                listener.onSocketFailedWithError(ex);
            }
        }

    }

    @Override
    public void onMessage(String message) {
        KandyLog.d(TAG, "onMessage: message: " + message);


        // Listeners receive null when the parser rejects the message, so they must tolerate it.
        ArrayList<IKandyEvent> events = MessageParser.parse(message);


        if (listeners != null) {
            for (SocketListener listener : listeners) {
                listener.onMessagesReceived(events);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        KandyLog.d(TAG, "onOpen: handshakedata: " + handshakedata);
        if (listeners != null) {
            for (SocketListener listener : listeners) {
                listener.onSocketConnected();
            }
        }
    }

    @Override
    public void send(JSONObject data) throws IOException {
        KandyLog.d(TAG, "send: data: " + data);
        super.send(data.toString());
    }

    @Override
    public void connect() {
        KandyLog.d(TAG, "connect: ");
        super.connect();
    }

    public void removeListener(SocketListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    public void disconnect() {
        KandyLog.d(TAG, "disconnect: ");
        // close starts the closing handshake; listeners hear of it through onClose once it
        // completes.
        super.close();
    }
}
