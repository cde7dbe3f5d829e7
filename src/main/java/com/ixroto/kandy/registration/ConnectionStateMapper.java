/*
 * Converts one registration state of the mobile service into a KandyConnectionState; an instance
 * holds a single non-null state and is created for each conversion.
 */
package com.ixroto.kandy.registration;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.mobile.api.utilities.Constants;

public class ConnectionStateMapper {
	// ////////////////////////////////////////////////
	// Variables
	// ///////////////////////////////////////////////

	private Constants.RegistrationStates state;

	// ////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////

	public ConnectionStateMapper(Constants.RegistrationStates state) {
		// Rejecting null here keeps the switch below from throwing a NullPointerException, since
		// switching on a null enum fails.
		if (state == null) {
			throw new IllegalArgumentException("the state can't be NULL");
		}
		this.state = state;
	}

	// ////////////////////////////////////////////////
	// Public Functions
	// ///////////////////////////////////////////////

	public KandyConnectionState toConnectionState() {
		KandyConnectionState toReturn = null;
		// Each request-sent state maps to its in-progress form: REGISTER_REQUEST_SENT gives
		// CONNECTING and DEREGISTER_REQUEST_SENT gives DISCONNECTING.
		switch (state) {
		case DEREGISTERED:
			toReturn = KandyConnectionState.DISCONNECTED;
			break;
		case REGISTERED:
			toReturn = KandyConnectionState.CONNECTED;
			break;
		case REGISTER_REQUEST_SENT:
			toReturn = KandyConnectionState.CONNECTING;
			break;
		case DEREGISTER_REQUEST_SENT:
			toReturn = KandyConnectionState.DISCONNECTING;
			break;
		// Any state not listed above is reported as DISCONNECTED, the same as DEREGISTERED.
		default:
			toReturn = KandyConnectionState.DISCONNECTED;
			break;
		}
		return toReturn;
	}
}
