// Stand-in for the WebRTC engine's AudioTrack: pure Java, no media.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    /**
     * Built from an id alone, where the library's AudioTrack wraps a native track.
     */
    AudioTrack(String id) {
        super(id);
    }
}
