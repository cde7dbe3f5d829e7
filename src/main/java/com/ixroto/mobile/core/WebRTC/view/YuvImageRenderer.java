/*
 * Holds the layout state of one video region inside VideoView: position, size, scaling type,
 * mirroring and the screen size in pixels. The constructor and setPosition set the same six layout
 * values, and setScreenSize supplies the pixel size separately. createTextures and draw are called
 * on the GL thread.
 */
package com.ixroto.mobile.core.WebRTC.view;

import org.webrtc.GlRectDrawer;
import org.webrtc.VideoRenderer;

/**
 * The renderer VideoView hands to a video track. It keeps the region of the view the video takes
 * (x, y, width and height in percent of the view), the scaling type, the mirroring and the screen
 * size in pixels. The WebRTC stand-in delivers no frames, so there is nothing to draw.
 */
public class YuvImageRenderer implements VideoRenderer.Callbacks {

    /**
     * Log tag, which setTAG can replace for each instance.
     */
    private String TAG = "YuvImageRenderer";
    private int x;
    private int y;
    private int width;
    private int height;
    private ScalingType scalingType;
    private boolean mirror;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set once createTextures has run on the GL thread.
     */
    private boolean texturesCreated;

    public YuvImageRenderer(VideoView videoView, int x, int y, int width, int height,
                            ScalingType scalingType, boolean mirror) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scalingType = scalingType;
        this.mirror = mirror;
    }

    /**
     * Called on the GL thread once the surface exists.
     */
    public void createTextures() {
        texturesCreated = true;
    }

    /**
     * The pixel size is kept apart from the layout values, so a resize of the surface does not
     * touch the region settings.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Called on the GL thread for every frame VideoView draws. No frame has been received, so
     * the cleared view is left as it is.
     */
    public void draw(GlRectDrawer drawer) {
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Replaces all layout values at once, mirror included; for example, a region at 0, 0 of size
     * 100 by 100 can become one at 70, 0 of size 30 by 30.
     */
    public void setPosition(int x, int y, int width, int height,
                            ScalingType scalingType, boolean mirror) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scalingType = scalingType;
        this.mirror = mirror;
    }
}
