// Stand-in for the WebRTC engine's VideoRenderer: pure Java, no media; the stand-in produces no frames,
// so its callbacks are never called.
package org.webrtc;

/**
 * Unlike the engine, Callbacks here declares no renderFrame.
 */
public class VideoRenderer {

    /** The drawing side of a renderer; no frame is ever delivered. */
    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
