// Stand-in for the obfuscated FramedataImpl1 (org.java_websocket.framing.FramedataImpl1) of the shrunk
// Java-WebSocket build: a frame of one opcode with an empty payload, sent through Java-WebSocket 1.3.9.
package org.a.d;

import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;

public class e extends FramedataImpl1 implements d {

    public e(d.a opcode) {
        super(Framedata.Opcode.valueOf(opcode.name()));
    }

    /** setFin(boolean) */
    public void a(boolean fin) {
        setFin(fin);
    }

    /** The library checks only frames it reads; this one is only sent. */
    @Override
    public void isValid() {
    }
}
