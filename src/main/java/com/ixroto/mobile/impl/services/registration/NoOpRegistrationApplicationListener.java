/*
 * Answers each registration, renewal, unregistration and notification socket callback shown here
 * with an empty body, so it can serve wherever a RegistrationApplicationListener is required but
 * no reaction to these events is wanted.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * No Operation application listener.
 */
class NoOpRegistrationApplicationListener implements RegistrationApplicationListener {

	/**
	 * No method reads its argument, so a null state or null MobileError passes through without
	 * effect.
	 */
	@Override
	public void registrationStateChanged(Constants.RegistrationStates state) {
	}

	@Override
	public void registerFailed(MobileError error) {
	}

	@Override
	public void registerSucceeded() {
	}

	@Override
	public void renewRegistrationFailed(MobileError error) {
	}

	/**
	 * Socket failures, connects and disconnects are swallowed silently, like the registration
	 * results above.
	 */
	@Override
	public void notificationSocketFailedWithError(MobileError error) {

	}

	@Override
	public void notificationSocketDisconnected() {

	}

	@Override
	public void notificationSocketConnected() {

	}

	@Override
	public void notificationSocketConnecting() {

	}

	@Override
	public void unregisterSucceeded() {
	}

	@Override
	public void unregisterFailed(MobileError error) {
	}

}
