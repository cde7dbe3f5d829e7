package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;

/**
 * Callback handed to each WebRTCCall to report its media state changes.
 */
public interface WebRTCCallInterface {

	/**
	 * Method to notify a WebRTC media status change
	 * 
	 * @param state
	 *            media status
	 */
	public void webRTCMediaStateChanged(WebRTCMediaState state);

}
