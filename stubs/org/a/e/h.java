// Stand-in for the obfuscated ServerHandshake (org.java_websocket.handshake.ServerHandshake) of the shrunk
// Java-WebSocket build: wraps Java-WebSocket 1.3.9's handshake; the project only logs it.
package org.a.e;

import org.java_websocket.handshake.ServerHandshake;

public final class h {

    private final ServerHandshake handshake;

    public h(ServerHandshake handshake) {
        this.handshake = handshake;
    }

    @Override
    public String toString() {
        return handshake == null ? "null"
                : handshake.getHttpStatus() + " " + handshake.getHttpStatusMessage();
    }
}
