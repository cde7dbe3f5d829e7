/*
 * Callback pair for creating an outgoing call: it delivers either the new call object or the
 * error.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives the result of an asynchronous CallServiceInterface.createOutgoingCall.
 */
public interface OutgoingCallCreateInterface {

	void callCreated(OutgoingCallInterface outgoingCall);

	void callCreationFailed(MobileError error);
}
