package org.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 *	This class represents an image capturer for sending custom video. 
 *	Developers can set video and resolution they want to send.
 */
public abstract class ImageSource {

	protected int width, height, fps;
	public VideoCapturerAndroid imageCapturer;

	public ImageSource(int width, int height)
	{
		if (width % 2 == 1 || height % 2 == 1)
			throw new IllegalArgumentException("Width and heigth of image source must be even.");

		// Width must thus be a multiple of 32: 640 passes, 600 fails.
		if (width/2 % 16 != 0)
			throw new IllegalArgumentException("Stride of image source must be multiple of 16.");
		
		this.width = width;
		this.height = height;
		fps = 30;
	}

	public abstract void startCapture();

	public void dispose()
	{
		imageCapturer = null;
	}

	/**
	 * Forwards a YUV 4:2:0 frame (width * height * 3 / 2 bytes) to the capturer.
	 */
	public void sendImage(byte[] image)
	{
		// 640x480 needs 460800 bytes; other sizes are logged and dropped.
		if (image.length != width * height * 3 / 2)
			LogManager.log(Constants.LogLevel.ERROR, "ImageSource", "Image data is not suitable.");
		else
		{
			// Without a capturer, as after dispose, frames are dropped silently.
			if (imageCapturer != null)
				imageCapturer.onImageReady(image);
		}
	}

}
