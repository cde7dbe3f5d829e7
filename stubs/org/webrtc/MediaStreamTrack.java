// Stand-in for the WebRTC engine's MediaStreamTrack: pure Java, no media; a track id and its enabled flag.
package org.webrtc;

public class MediaStreamTrack {

    /**
     * A package field here, where the library's track gives its id through id().
     */
    final String id;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean enabled() {
        return enabled;
    }

    /** Like the engine, answers whether the flag changed. */
    public boolean setEnabled(boolean enable) {
        boolean changed = enabled != enable;
        enabled = enable;
        return changed;
    }
}
