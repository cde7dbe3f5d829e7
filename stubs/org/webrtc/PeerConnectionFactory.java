// Stand-in for the WebRTC engine's PeerConnectionFactory: pure Java, no media; makes the stand-in streams,
// tracks, sources and peer connections.
package org.webrtc;

public class PeerConnectionFactory {

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private static final int DEFAULT_FPS = 30;

    /** Nothing native to load; always succeeds. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
            boolean initializeVideo, boolean videoHwAcceleration, Object renderEGLContext) {
        // All five arguments are ignored, whereas the engine's call sets up its native side from
        // them.
        return true;
    }

    public PeerConnectionFactory() {
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /** Starts the capturer at maxWidth x maxHeight and minFrameRate of the constraints (640x480 at 30 without them). */
    public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
        return new VideoSource(capturer,
                intConstraint(constraints, "maxWidth", DEFAULT_WIDTH),
                intConstraint(constraints, "maxHeight", DEFAULT_HEIGHT),
                intConstraint(constraints, "minFrameRate", DEFAULT_FPS));
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        // Of the configuration, only the ICE servers reach the connection, whereas the engine
        // passes all of it on.
        return new PeerConnection(rtcConfig.iceServers,
                MediaConstraints.isTrue(constraints, "DtlsSrtpKeyAgreement", true), observer);
    }

    private static int intConstraint(MediaConstraints constraints, String key, int fallback) {
        String value = MediaConstraints.get(constraints, key);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
