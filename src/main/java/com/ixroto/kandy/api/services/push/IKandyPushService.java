package com.ixroto.kandy.api.services.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * <p>
 * Service for managing push notifications.
 * </p>
 */
public interface IKandyPushService {

	/**
	 * <p>Enable push notifications.</p>
	 *		
	 * @param token					- push token
	 * @param enablePushListener	- Listener to be notified on push enable attempt.
	 */
	void enablePushNotification (String token,
			KandyResponseListener enablePushListener);

	/**
	 * <p> Disable push notifications. </p>
	 *		
	 * @param disablePushListener - Listener to be notified on push disable attempt.
	 */
	void disablePushNotification (KandyResponseListener disablePushListener);

	/**
	 * Handles a received push notification.
	 *
	 * @param context The app context
	 * @param messageIntent The message intent
	 * @param pushListener Listener to be notified of the result.
	 */
	void handlePushNotification(Context context, Intent messageIntent,
			KandyResponseListener pushListener);
}
