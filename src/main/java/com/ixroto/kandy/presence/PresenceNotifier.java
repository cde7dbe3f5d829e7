/*
 * Contract for fetching the presence of a list of records; the outcome goes to the given listener
 * instead of being returned.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;

import java.util.ArrayList;

/**
 * Presence module: retrieves the presence (last seen) of the given records.
 */
public interface PresenceNotifier {

    public void retrievePresence(ArrayList<KandyRecord> records, KandyPresenceResponseListener listener);
}
