// Stand-in for the WebRTC engine's VideoSource: pure Java, no media; starts its capturer at the size and
// rate it was made for and stops it again.
package org.webrtc;

public class VideoSource {

    final VideoCapturerAndroid capturer;

    VideoSource(VideoCapturerAndroid capturer, int width, int height, int fps) {
        this.capturer = capturer;
        capturer.startCapture(width, height, fps);
    }

    public void stop() {
        capturer.stopCapture();
    }

    public void dispose() {
        // Does the same as stop here, whereas the engine also frees the native source.
        capturer.stopCapture();
    }
}
