// Stand-in for the WebRTC engine's GlUtil: checks the GL error state as the engine does.
package org.webrtc;

import android.opengl.GLES20;

public class GlUtil {

    public static void checkNoGLES2Error(String msg) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(msg + ": GLES20 error: " + error);
        }
    }
}
