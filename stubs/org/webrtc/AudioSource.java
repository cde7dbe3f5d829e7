// Stand-in for the WebRTC engine's AudioSource: pure Java, no media; there is no microphone to open.
package org.webrtc;

public class AudioSource {

    /**
     * Takes no native source, unlike the library's AudioSource, which wraps one.
     */
    AudioSource() {
    }
}
