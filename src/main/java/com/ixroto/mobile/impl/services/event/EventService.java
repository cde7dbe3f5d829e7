/*
 * Parses a raw push notification string as JSON, requires an event type and a status code of 0,
 * then hands publishing of the parsed data to the dispatcher as a task. Validation problems reach
 * the caller as a MobileException with VALIDITY_FAILURE, while publish errors occur inside the
 * task and are only logged. One instance is created lazily through a holder class.
 */
package com.ixroto.mobile.impl.services.event;

import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;

import org.json.JSONObject;

public class EventService implements EventServiceInterface  {

	private String TAG = "EventService";
	
	private EventServiceThreadDispatcher threadDispatcher;
	private EventService() {
		threadDispatcher = EventServiceThreadDispatcher.getInstance();
		
		LogManager.log(Constants.LogLevel.INFO, TAG, "Event Service initialized");
	}

	/**
	 * Holder idiom: the JVM initializes this class, and so builds the single instance, on the
	 * first getInstance call, without explicit locking.
	 */
	private static class EventServiceHolder {
		private static final EventService instance = new EventService();
	}

	public static EventServiceInterface getInstance() {
		return EventServiceHolder.instance;
	}
	
	@Override
	public void receivePushNotification(String notificationRawData)
			throws MobileException {
	
		// Final so the anonymous Runnable below can capture it.
		final NotificationData notificationData;
		try {
			// Any exception here, whatever its cause, becomes the same VALIDITY_FAILURE, and the
			// original exception is not kept.
			notificationData = new NotificationData(new JSONObject(notificationRawData));
		} catch(Exception ex) {
			throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Message can not be parsed.");
		}
		
		if (!notificationData.existsData("eventType")) {
			throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Event type cannot be found in notification message.");
		}
		
		// Short-circuit: getDataInt runs only when the key exists; statusCode 0 passes, while 1 or
		// a missing key throws.
		if (!notificationData.existsData("statusCode")
				|| (notificationData.getDataInt("statusCode") != 0)) {
			throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Notification message status code is not valid.");
		}
		
		/*handle mobile notification*/	
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				try {
					
					/* NotificationEngine handle push notification */
					Publisher.publishMessage("spidr_push_notification", notificationData);
					
				} catch (MobileException e) {
					// The caller has already returned by the time the task runs, so the error can
					// only be logged.
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Publish message error " + e.getMessage());
				}
			}
			
		});
	}
	
}
