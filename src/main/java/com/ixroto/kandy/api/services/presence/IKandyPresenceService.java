/*
 * Declares the request that looks up presence for a list of user records and answers through the
 * given listener.
 */
package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.ArrayList;

/**
 * Presence service: the last-seen presence of users.
 */
public interface IKandyPresenceService {

    void retrievePresence(ArrayList<KandyRecord> users, KandyPresenceResponseListener listener);
}
