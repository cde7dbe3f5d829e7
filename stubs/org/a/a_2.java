// Stand-in for the obfuscated holder of the WebSocket ready-state enum (org.java_websocket.WebSocket.READYSTATE)
// of the shrunk Java-WebSocket build; org.a.a.a.f() maps Java-WebSocket 1.3.9's state onto it by name.
package org.a;

public final class a_2 {

    private a_2() {
    }

    /** READYSTATE */
    public enum a {
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
    }
}
