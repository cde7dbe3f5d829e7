/*
 * Presence service. changePresenceStatus publishes the user's own state with a note,
 * retrievePresence asks about one contact or many, and startWatch and stopWatch begin or end
 * updates for a list. Outcomes come back through the listener, so set the listener before the
 * other calls.
 */
package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * Publishes the user's own presence and retrieves or watches the presence of contacts. Results
 * arrive through the PresenceApplicationListener.
 */
public interface PresenceServiceInterface {

	void changePresenceStatus(Constants.PresenceStates presenceState, String note) throws MobileException;

	void retrievePresence(String contactId);

	void retrievePresence(List<String> contactIdList);

	void setPresenceApplicationListener(PresenceApplicationListener presenceApplicationListener);

	void startWatch(List<String> contactIdList);

	void stopWatch(List<String> contactIdList);
}
