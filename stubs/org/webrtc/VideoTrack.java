// Stand-in for the WebRTC engine's VideoTrack: pure Java, no media; keeps its renderers, never draws to them.
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {

    final VideoSource source;
    private final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    public synchronized void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    public synchronized void dispose() {
        renderers.clear();
    }
}
