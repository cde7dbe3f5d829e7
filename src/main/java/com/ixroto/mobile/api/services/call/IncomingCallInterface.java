package com.ixroto.mobile.api.services.call;

/**
 * Accept, reject and ignore return nothing. Their results arrive through the matching
 * CallApplicationListener callbacks.
 */
public interface IncomingCallInterface extends CallInterface {

	/**
	 * accept call
	 * 
	 * @param isVideo
	 *            - flag video call or voice call
	 */
	void acceptCall(boolean isVideo);

	/**
	 * return the incoming call caller name
	 * 
	 * @return String
	 */
	String getCallerName();
	
	/**
	 * ignore incoming call
	 */
	void ignoreCall();
	
	/**
	 * reject incoming call
	 */
	void rejectCall();

}
