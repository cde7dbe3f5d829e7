/*
 * Callback invoked with the new presence whenever a user's presence changes.
 */
package com.ixroto.kandy.presence.response;

import com.ixroto.kandy.api.services.presence.IKandyPresence;

/**
 * Told when a user's presence changed.
 */
public interface PresenceListener {

    public void onPresenceChanged(IKandyPresence presence);
}
