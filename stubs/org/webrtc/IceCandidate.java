// Stand-in for the WebRTC engine's IceCandidate: pure Java, no media; one candidate line of an m-section.
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final String sdp;

    IceCandidate(String sdpMid, String sdp) {
        this.sdpMid = sdpMid;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        // Prints only sdpMid and sdp, while the library's toString also includes the m-line index.
        return sdpMid + ":" + sdp;
    }
}
