package com.ixroto.mobile.api.utilities;

/**
 * Tells how the camera picture is turned to follow the device.
 */
public enum OrientationMode {
	/**
	 * The SDK does not turn the camera picture by itself; the application sets the orientation
	 * through CallServiceInterface.rotateCameraOrientationToPosition.
	 */
	CAMERA_ORIENTATION_USES_NONE,
	/**
	 * The SDK follows the device orientation sensor and turns the camera picture itself.
	 */
	CAMERA_ORIENTATION_USES_STATUS_BAR
}
