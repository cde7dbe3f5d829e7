/*
 * Relays each presence change to every listener in the protected set. Subclasses must create and
 * fill that set; while it is null, changes are dropped without notice.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.presence.response.PresenceListener;

import java.util.Set;

public abstract class PresenceDispatcher implements PresenceNotifier, PresenceListener {

    private static final String LOG_TAG = PresenceDispatcher.class.getSimpleName();

    protected Set<PresenceListener> listeners;

    @Override
    public void onPresenceChanged(IKandyPresence presence) {
        if (listeners != null)
            for (PresenceListener messagingNotificationListener : listeners) {
                messagingNotificationListener.onPresenceChanged(presence);
            }
    }

}
