// Stand-in for the WebRTC engine's VideoCapturerAndroid: pure Java, no media; the device has a back camera
// ("Camera 0, Facing back, Orientation 90") and a front camera ("Camera 1, Facing front, Orientation 270"),
// and no camera is opened. The project's own image capturer takes the frames an org.webrtc.ImageSource hands
// it, counts them and keeps the last one.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

public class VideoCapturerAndroid {

    private static final List<String> DEVICE_NAMES = Arrays.asList(
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270");

    final String deviceName;
    private final ImageSource imageSource;
    private int width;
    private int height;
    private int fps;
    private boolean capturing;
    private long captureStartMillis;
    private long cameraFrames;
    private long imageFrames;
    private byte[] lastFrame;
    private boolean disposed;

    private VideoCapturerAndroid(String deviceName, ImageSource imageSource) {
        this.deviceName = deviceName;
        this.imageSource = imageSource;
    }

    /**
     * A capturer for the named camera, or null when the device has no camera of that name.
     * eventsHandler: the engine's camera events handler; the project passes null.
     */
    public static VideoCapturerAndroid create(String deviceName, Object eventsHandler) {
        // eventsHandler is ignored here, whereas the engine reports camera events to it.
        return DEVICE_NAMES.contains(deviceName) ? new VideoCapturerAndroid(deviceName, null) : null;
    }

    /**
     * A capturer fed by the image source instead of the named camera (null when the device has no camera
     * of that name). It becomes the source's imageCapturer and the source is told to start capturing.
     */
    public static VideoCapturerAndroid create(ImageSource imageSource, String deviceName, Object eventsHandler) {
        if (!DEVICE_NAMES.contains(deviceName)) {
            return null;
        }
        VideoCapturerAndroid capturer = new VideoCapturerAndroid(deviceName, imageSource);
        imageSource.imageCapturer = capturer;
        imageSource.startCapture();
        return capturer;
    }

    /** One YUV 4:2:0 frame of the image source. */
    public synchronized void onImageReady(byte[] frame) {
        if (disposed || imageSource == null) {
            return;
        }
        imageFrames++;
        lastFrame = frame;
    }

    public synchronized void dispose() {
        stopCapture();
        disposed = true;
        lastFrame = null;
    }

    /** An image capturer keeps the size and rate of its image source. */
    synchronized void startCapture(int width, int height, int fps) {
        if (disposed) {
            return;
        }
        if (imageSource != null) {
            this.width = imageSource.width;
            this.height = imageSource.height;
            this.fps = imageSource.fps;
        } else {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
        if (!capturing) {
            capturing = true;
            captureStartMillis = System.currentTimeMillis();
        }
    }

    synchronized void stopCapture() {
        if (capturing) {
            cameraFrames = framesCaptured();
            capturing = false;
        }
    }

    /** Frames handed in by the image source, or for a camera the frames its rate gives over the capture time. */
    synchronized long framesCaptured() {
        if (imageSource != null) {
            return imageFrames;
        }
        // A camera capturer gets no frames here, so the count comes from time and rate: 2000 ms of
        // capture at 30 fps adds 2000 * 30 / 1000 = 60 to the cameraFrames that stopCapture saved.
        return cameraFrames + (capturing ? (System.currentTimeMillis() - captureStartMillis) * fps / 1000 : 0);
    }

    synchronized int width() {
        return width;
    }

    synchronized int height() {
        return height;
    }

    synchronized int fps() {
        return fps;
    }
}
