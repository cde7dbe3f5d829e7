package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Register and unregister each have a success and failure callback. renewRegistrationFailed has no
 * success counterpart. State moves arrive through registrationStateChanged. The notification
 * socket callbacks are reported apart from the registration outcome.
 */
public interface RegistrationApplicationListener {

	/**
	 * is successfully registered interface.
	 * 
	 */
	void registerSucceeded();
	
	/**
	 *  is successfully un-registered interface.
	 */
	void unregisterSucceeded();
	
	/**
	 * registration state callback notification.
	 * 
	 * @param state - State
	 */
	void registrationStateChanged(Constants.RegistrationStates state);
	
	/**
	 * error callback notification.
	 * 
	 * @param mobileError - mobileError
	 */
	void registerFailed(MobileError mobileError);
	
	/**
	 * error callback notification failed to unregistered error.
	 * 
	 * @param mobileError - mobileError
	 */
	void unregisterFailed(MobileError mobileError);
	
	/**
	 * error callback notification failed to renew the registration.
	 * 
	 * @param mobileError - mobileError
	 */
	void renewRegistrationFailed(MobileError mobileError);
	
	/**
	 * Notification Socket Connected
	 */
	void notificationSocketConnected();	
	
	/**
	 * Notification Socket not Connected
	 */
	void notificationSocketDisconnected();	
	
	/**
	 * Notification Socket Connecting 
	 */
	void notificationSocketConnecting();	
	
	
	/**
	 * Method to handle the 'Notification Socket Failed With Error' callback.
	 * 
	 * @param mobileError
	 *            - Error object
	 */
	void notificationSocketFailedWithError(MobileError mobileError);	
	
}
