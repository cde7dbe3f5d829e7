// Stand-in for the WebRTC engine's DTMFSender: pure Java, no media; accepts tones while the call has
// negotiated telephone-event on a sending audio m-section, as the engine does, and plays nothing.
package org.webrtc;

public class DTMFSender {

    private static final String VALID_TONES = "0123456789*#ABCDabcd,";
    private final PeerConnection peerConnection;
    private final AudioTrack track;
    private boolean disposed;

    DTMFSender(PeerConnection peerConnection, AudioTrack track) {
        this.peerConnection = peerConnection;
        this.track = track;
    }

    public boolean canInsertDTMF() {
        return !disposed && peerConnection.canInsertDtmf(track);
    }

    /** Duration 70 to 6000 ms and gap at least 50 ms, as the engine takes them. */
    public boolean insertDTMF(String tones, int duration, int interToneGap) {
        if (!canInsertDTMF() || duration < 70 || duration > 6000 || interToneGap < 50) {
            return false;
        }
        for (char tone : tones.toCharArray()) {
            if (VALID_TONES.indexOf(tone) < 0) {
                return false;
            }
        }
        // Returns true without sending any tone, where the library's sender sends the tones out as
        // telephone-events.
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
