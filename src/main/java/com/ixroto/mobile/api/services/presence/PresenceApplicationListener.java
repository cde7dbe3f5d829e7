/*
 * Callbacks for presence. onPresenceStateChanged reports the new state of a watched contact.
 * Retrieve, start-watch and stop-watch each end in a success or failure call, and the watch
 * callbacks name the contact list they concern.
 */
package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * Receives presence updates of watched contacts and the results of PresenceServiceInterface
 * requests.
 */
public interface PresenceApplicationListener {

	void onPresenceStateChanged(PresenceInterface presence);

	void retrieveSucceeded();

	void retrieveFailed(MobileError error);

	void startWatchSucceeded(List<String> contactList);

	void startWatchFailed(MobileError error, List<String> contactList);

	void stopWatchSucceeded(List<String> contactList);

	void stopWatchFailed(MobileError error, List<String> contactList);
}
