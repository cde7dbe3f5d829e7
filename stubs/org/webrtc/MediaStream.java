// Stand-in for the WebRTC engine's MediaStream: pure Java, no media; a label with its audio and video tracks.
package org.webrtc;

import java.util.LinkedList;
import java.util.Objects;

public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    final String label;

    MediaStream(String label) {
        this.label = label;
    }

    /** A null track throws NullPointerException, as in the engine. */
    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(Objects.requireNonNull(track, "track"));
    }

    /** A null track throws NullPointerException, as in the engine. */
    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(Objects.requireNonNull(track, "track"));
    }

    /**
     * Only video tracks can be removed here, while the library's MediaStream also has removeTrack
     * for audio tracks.
     */
    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    @Override
    public String toString() {
        return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
