// Stand-in for the obfuscated WebSocketClient (org.java_websocket.client.WebSocketClient) of the shrunk
// Java-WebSocket build: extends Java-WebSocket 1.3.9's client, hands its callbacks on to the obfuscated
// methods the project overrides and its obfuscated calls on to the library.
package org.a.a;

import java.net.Socket;
import java.net.URI;

import org.a.a_2;
import org.a.d.d;
import org.a.e.h;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public abstract class a extends WebSocketClient {

    /** uri */
    protected URI b;

    public a(URI serverUri) {
        super(serverUri);
        this.b = serverUri;
    }

    /** onMessage(String) */
    public abstract void a(String message);

    /** onOpen(ServerHandshake) */
    public abstract void a(h handshakedata);

    /** onClose(int, String, boolean) */
    public abstract void a(int code, String reason, boolean remote);

    /** onError(Exception) */
    public abstract void a(Exception ex);

    @Override
    public void onMessage(String message) {
        a(message);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        a(new h(handshakedata));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        a(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        a(ex);
    }

    /** connect() */
    public void b() {
        super.connect();
    }

    /** Also under its plain name; goes through b() so an override of b() sees it. */
    @Override
    public void connect() {
        b();
    }

    /** isOpen() */
    public boolean isConnected() {
        return isOpen();
    }

    /** close() */
    public void e() {
        close();
    }

    /** getReadyState() */
    public a_2.a f() {
        return a_2.a.valueOf(getReadyState().name());
    }

    /** setSocket(Socket) */
    public void a(Socket socket) {
        setSocket(socket);
    }

    /** sendFrame(Framedata) */
    public void a(d framedata) {
        sendFrame(framedata);
    }

    /** send(String) */
    public void b(String text) {
        send(text);
    }
}
