/*
 * Four camera orientations: portrait, upside-down portrait, and two landscape rotations.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Orientation of the camera image sent in a video call.
 */
public enum KandyVideoCallImageOrientation {
    PORTRAIT,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT,
    PORTRAIT_UPSIDEDOWN
}
