// Stand-in for the WebRTC engine's GlRectDrawer: pure Java, no media; with no frames there is nothing to draw.
package org.webrtc;

public class GlRectDrawer {

    public GlRectDrawer() {
    }
}
