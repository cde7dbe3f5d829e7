/*
 * Builds outgoing instant messages to a recipient, optionally with a charset and client type. Also
 * takes the listener that hears incoming messages and send results.
 */
package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Creates outgoing instant messages and takes the listener that receives IM events.
 */
public interface ImServiceInterface {

	OutgoingImInterface createOutGoingIM(String message, String toAddress) throws MobileException;

	OutgoingImInterface createOutGoingIM(String message, String toAddress, String charset,
			String clientType) throws MobileException;

	void setIMApplication(ImApplicationListener imApplicationListener);
}
