/*
 * A GLSurfaceView that is its own renderer and draws the frames of one YuvImageRenderer covering
 * the whole view. The constructor sets up GLES 2 with on-demand drawing. Textures are created on
 * the GL thread either in onSurfaceCreated or, if the surface already exists, by create.
 * onSurfaceChanged passes the surface size on, and onDrawFrame clears and draws. getVideoRenderer
 * lazily wraps the YuvImageRenderer in a VideoRenderer that video can be fed into. The EGL context
 * is stored only on API 17 and later.
 */
package com.ixroto.mobile.core.WebRTC.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlUtil;
import org.webrtc.VideoRenderer;

/**
 *  VideoView class to handle rendering of video stream
 */
public class VideoView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * EGL14 exists from API 17, so on older versions eglContext stays null.
     */
    private static final int EGL14_SDK_VERSION = Build.VERSION_CODES.JELLY_BEAN_MR1;
    private static final int CURRENT_SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Written on the GL thread in onSurfaceChanged, and read by the task that create queues.
     */
    public int screenWidth;
    public int screenHeight;
    YuvImageRenderer yuvImageRenderer;
    private String TAG = "VideoView";
    private VideoRenderer videoRenderer;
    private GlRectDrawer drawer;
    private boolean mirror = false;
    /**
     * Tells create whether it must create textures itself, because onSurfaceCreated has already
     * run.
     */
    private boolean onSurfaceCreatedCalled;
    private EGLContext eglContext = null;

    public EGLContext getEGLContext() {
        return eglContext;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
        if (yuvImageRenderer != null) {
            yuvImageRenderer.setTAG(TAG);
        }
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Asks GLSurfaceView to keep the EGL context, and with it the textures, across pause where
        // the device allows.
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // onDrawFrame runs only when a render is requested, not in a continuous loop.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Region values are percentages of the view, so 0, 0, 100, 100 covers all of it.
        createGui(0, 0, 100, 100, ScalingType.SCALE_ASPECT_FIT, mirror);

    }

    /**
     * Rejects any region outside 0–100 percent and returns null without replacing the current
     * renderer. For example, x = 50 with width = 60 totals 110 and fails.
     */
    private YuvImageRenderer create(int x, int y, int width, int height,
                                    ScalingType scalingType, boolean mirror) {
        // Check display region parameters.
        if (x < 0 || x > 100 || y < 0 || y > 100 || width < 0 || width > 100
                || height < 0 || height > 100 || x + width > 100
                || y + height > 100) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Incorrect window parameters.");
            return null;
        }
        yuvImageRenderer = new YuvImageRenderer(this, x, y, width,
                height, scalingType, mirror);
        // The latch blocks the caller until the GL thread has created the textures. Calling this
        // on the GL thread would wait forever. If the wait is interrupted, the renderer is
        // returned possibly without textures.
        if (onSurfaceCreatedCalled) {
            // onSurfaceCreated has already been called for VideoView,
            // so create the textures on the GL thread.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            queueEvent(new Runnable() {
                public void run() {
                    yuvImageRenderer.createTextures();
                    yuvImageRenderer.setScreenSize(screenWidth,
                            screenHeight);
                    countDownLatch.countDown();
                }
            });
            // Wait for yuvImageRenderer.createTextures() to complete.
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
            }
        }
        return yuvImageRenderer;
    }

    private void createGui(int x, int y, int width, int height,
                           ScalingType scalingType, boolean mirror) {
        create(x, y, width, height, scalingType, mirror);

    }

    /**
     * Renderer callback to handle drawing and rendering video frames
     */
    @Override
    public void onDrawFrame(GL10 arg0) {
        // drawer and yuvImageRenderer are already set by then, because onSurfaceCreated runs
        // before any frame is drawn.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        yuvImageRenderer.draw(drawer);
    }

    /**
     * Renderer callback to handle video frames on surface change
     * (Orientation change or screen size change)
     */
    @Override
    public void onSurfaceChanged(GL10 arg0, int width, int height) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoRendererGui.onSurfaceChanged: " + width + " x " + height + "  ");
        screenWidth = width;
        screenHeight = height;
        // Passes the new surface size to the renderer so its drawing can follow the new size.
        yuvImageRenderer.setScreenSize(screenWidth, screenHeight);
    }

    /**
     * Renderer callback to handle video frames on surface creation
     */
    @Override
    @SuppressLint("NewApi")
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoRendererGui.onSurfaceCreated");
        // Store render EGL context.
        if (CURRENT_SDK_VERSION >= EGL14_SDK_VERSION) {
            eglContext = EGL14.eglGetCurrentContext();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoRendererGui EGL Context: " + eglContext);
        }
        drawer = new GlRectDrawer();

        // Create YUV and OES textures.
        yuvImageRenderer.createTextures();
        // Set after the textures exist, so any later create call queues its own texture setup.
        onSurfaceCreatedCalled = true;
        GlUtil.checkNoGLES2Error("onSurfaceCreated done");
        // An unpack alignment of 1 lets rows of any byte width upload without padding, for example
        // YUV planes with odd widths.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Dark grey is the colour that glClear fills in onDrawFrame.
        GLES20.glClearColor(0.15f, 0.15f, 0.15f, 1.0f);

    }

    public void resetVideoRenderer() {
        // Clearing the wrapper makes the next getVideoRenderer call build a new one.
        videoRenderer = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        if (yuvImageRenderer != null) {
            yuvImageRenderer.setMirror(mirror);
        }
    }

    public void update(VideoRenderer.Callbacks renderer,
                       int x, int y, int width, int height,
                       ScalingType scalingType, boolean mirror) {
        // Forwards the region (in percent), scaling and mirror settings to the current renderer.
        yuvImageRenderer.setPosition(x, y, width, height,
                scalingType, mirror);
    }

    public VideoRenderer getVideoRenderer() {
        // Built once and shared until resetVideoRenderer clears it.
        if (videoRenderer == null) {
            videoRenderer = new VideoRenderer(yuvImageRenderer);
        }
        return videoRenderer;
    }
}
