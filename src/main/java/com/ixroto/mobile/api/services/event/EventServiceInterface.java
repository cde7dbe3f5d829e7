package com.ixroto.mobile.api.services.event;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * notificationData is a JSON string. Failure is reported by throwing MobileException rather than
 * through a callback.
 */
public interface EventServiceInterface {
	
	/**
	 * triggers Push notifications
	 * 
	 * @param notificationData
	 *            - json notification string
	 */
	void receivePushNotification(String notificationData) throws MobileException;
	
}
