/*
 * Fans out conference invitation notifications to every registered listener and leaves the other
 * conference operations to subclasses. Listeners live in a HashSet that is created lazily, so
 * registering the same listener twice keeps one entry. Until the first registration, unregistering
 * and dispatching do nothing.
 */
package com.ixroto.kandy.conference;

import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.conference.api.ConferenceApi;

import java.util.HashSet;
import java.util.Set;

public abstract class ConferenceNotificationDispatcher implements IKandyMultiPartyConferenceNotificationListener, ConferenceApi {

    private static final String LOG_TAG = ConferenceNotificationDispatcher.class.getSimpleName();

    private Set<IKandyMultiPartyConferenceNotificationListener> listeners;

    @Override
    public void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        KandyLog.d(LOG_TAG, "registerNotificationListener:  ");
        listeners.add(notificationListener);
    }

    @Override
    public void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener) {
        if (listeners != null) {
            KandyLog.d(LOG_TAG, "unregisterNotificationListener:  ");
            listeners.remove(notificationListener);
        }
    }

    @Override
    public void onInviteRecieved(KandyMultiPartyConferenceInvite invite) {
        if (listeners != null) {
            // The loop runs over a copy of the set, so a listener that registers or unregisters
            // during its callback cannot break the iteration. A listener removed mid-dispatch is
            // still called in this round.
            for (IKandyMultiPartyConferenceNotificationListener listener : new HashSet<>(listeners)) {
                listener.onInviteRecieved(invite);
            }
        }
    }
}
