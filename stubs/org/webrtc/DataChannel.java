// Stand-in for the WebRTC engine's DataChannel: pure Java, no media; the stand-in never opens one.
package org.webrtc;

public class DataChannel {

    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
