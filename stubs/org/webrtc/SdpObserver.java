// Stand-in for the WebRTC engine's SdpObserver: pure Java, no media; the stand-in PeerConnection reports
// description creation and setting through it.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
