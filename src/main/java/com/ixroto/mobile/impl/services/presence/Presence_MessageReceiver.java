package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.ArrayList;

/**
 * Receives notifications for its topic and turns presence events into listener calls. Only a
 * watcher update, a stopped watch or a start or stop failure reaches the listener. Other events
 * are dropped.
 */
public class Presence_MessageReceiver extends MessageReceiver {

	// PRIVATE MEMBERS
	private static final String TAG = "PresenceMessageReceiver";
	private PresenceApplicationListener presenceApplicationListener;
	private PresenceServiceThreadDispatcher threadDispatcher = PresenceServiceThreadDispatcher.getInstance();

	// PRIVATE MEMBERS

	// CONSTRUCTOR
	public Presence_MessageReceiver(String topicName) {
		super(topicName);
	}
	// CONSTRUCTOR

	public PresenceService getPresenceService() {
		return PresenceService.getInstance();
	}

	@Override
	public void handleNotification(NotificationData data) {
		PresenceService presenceService = getPresenceService();
		// The listener is read again for every notification. With none set, the notification is
		// ignored. The runnables below use the listener read here, when they were queued.
		final PresenceApplicationListener presenceApplicationListener = presenceService.getPresenceApplicationListener();
		this.presenceApplicationListener = presenceApplicationListener;

		if (presenceApplicationListener != null) {

			// For Presence Push Notification handler
			if (data.getData("eventType").equals("presenceWatcher")) {
				final Presence presence = new Presence();
				presence.setContactName(data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataName));
				String status = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);
				// The state is derived from activity, status and note together, all read from the
				// same sub-data key as the name.
				presence.setState(presenceService.getStateByActivityAndStatusAndNote(
						data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataActivity), status,
						data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataNote)));

				// Presence updates go through the notification dispatcher, while watch failures
				// use the callback dispatcher.
				threadDispatcher.dispatchNotification(new Runnable() {
					@Override
					public void run() {
						presenceApplicationListener.onPresenceStateChanged(presence);
					}
				});
			}

			// For Presence Watcher response from server handler
			else if (data.getData("eventType").equals("presenceListener")) {

				// The contact list the request was for, handed to the listener as it arrived.
				final ArrayList<String> eventData = (ArrayList<String>) data.getData("presenceEventData");

				if (data.getDataString("presenceEvent").equals("startFailed")) {

					final String errorText = data.getDataString("presenceEventError");

					threadDispatcher.dispatchCallback(new Runnable() {

						@Override
						public void run() {
							// Start and stop failures share error code 4004. The server's text is
							// appended to a fixed prefix.
							presenceApplicationListener.startWatchFailed(new MobileError(Constants.ErrorCodes.INTERNAL_SERVER_FAILURE,
									"Start watching failed: " + errorText), eventData);
						}
					});
				}

				else if (data.getDataString("presenceEvent").equals("stopped")) {

					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
							presenceApplicationListener.stopWatchSucceeded(eventData);
						}
					});
				}

				else if (data.getDataString("presenceEvent").equals("stopFailed")) {

					final String errorText = data.getDataString("presenceEventError");

					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
							presenceApplicationListener.stopWatchFailed(new MobileError(Constants.ErrorCodes.INTERNAL_SERVER_FAILURE,
									"Stop watching failed: " + errorText), eventData);
						}
					});
				}
			}
		}
	}

	// TAGS AND CONSTANTS
	private static final String presenceWatcherSubDataMainKey = "presenceWatcherNotificationParams";
	private static final String presenceWatcherSubDataName = "name";
	private static final String presenceWatcherSubDataStatus = "status";

	private static final String presenceWatcherSubDataActivity = "activity";

	private static final String presenceWatcherSubDataNote = "note";

	// TAGS AND CONSTANTS

}
