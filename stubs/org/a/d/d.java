// Stand-in for the obfuscated Framedata (org.java_websocket.framing.Framedata) of the shrunk Java-WebSocket
// build: the frame as Java-WebSocket 1.3.9 sends it, with the opcode enum as d.a.
package org.a.d;

import org.java_websocket.framing.Framedata;

public interface d extends Framedata {

    /** Opcode; each constant names its Java-WebSocket 1.3.9 opcode. */
    enum a {
        PING
    }
}
