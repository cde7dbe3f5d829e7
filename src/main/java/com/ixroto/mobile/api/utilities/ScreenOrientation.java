/*
 * Lists the screen orientations the camera can be turned to; for example, REVERSE_PORTRAIT at
 * ordinal 2 means 180 degrees.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Screen orientations for CallServiceInterface.rotateCameraOrientationToPosition. The order is
 * the rotation order: ordinal() * 90 is the rotation in degrees (0, 90, 180, 270).
 */
public enum ScreenOrientation {
	PORTRAIT,
	LANDSCAPE,
	REVERSE_PORTRAIT,
	REVERSE_LANDSCAPE
}
