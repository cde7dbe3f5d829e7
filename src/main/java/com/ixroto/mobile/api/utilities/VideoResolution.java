/*
 * Holds the capture limits, which are fixed once built: the constructor sets the maximum and
 * minimum width and height and the frame rate, and the class offers only getters.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Size limits and frame rate requested for the local camera capture, set with
 * {@link Configuration#setVideoResolution(VideoResolution)}.
 */
public class VideoResolution {

	private int maxWidth;
	private int maxHeight;
	private int minWidth;
	private int minHeight;
	private int fps;

	/**
	 * Arguments are stored unchecked, so a minimum larger than its maximum is kept as given.
	 */
	public VideoResolution(int maxWidth, int maxHeight, int minWidth, int minHeight, int fps) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.fps = fps;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getFps() {
		return fps;
	}
}
