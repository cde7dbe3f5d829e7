// Stand-in for the WebRTC engine's StatsObserver: pure Java, no media; receives the stand-in
// PeerConnection's statistics.
package org.webrtc;

public interface StatsObserver {

    void onComplete(StatsReport[] reports);
}
