/*
 * Fans incoming group notifications out to listeners that callers register through the group
 * service API, as a base for concrete group services. The listener set is created lazily on the
 * first registration. Until then, unregistering and every notification method do nothing. Each
 * notification method passes the same message object to every registered listener in turn.
 */
package com.ixroto.kandy.groups;

import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.groups.service.GroupService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class GroupNotificationDispatcher implements KandyGroupServiceNotificationListener,GroupService {


    private static final String TAG = GroupNotificationDispatcher.class.getSimpleName();
    /**
     * Null until the first registration. A CopyOnWriteArraySet keeps insertion order and iterates
     * over a snapshot, so a listener added during dispatch is not called in that pass.
     */
    protected Set<KandyGroupServiceNotificationListener> listeners;
    @Override
    public void registerNotificationListener(
            KandyGroupServiceNotificationListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<KandyGroupServiceNotificationListener>();
        }
        KandyLog.d(TAG, TAG + ":registerNotificationListener(): registered listener");
        // Set semantics apply: registering the same listener twice keeps a single entry. A
        // listener may be removed from inside a callback.
        listeners.add(listener);
    }

    @Override
    public void unregisterNotificationListener(
            KandyGroupServiceNotificationListener listener) {
        // Before any registration there is nothing to remove. Removing a listener that was never
        // added leaves the set unchanged.
        if (listeners != null) {
            KandyLog.d(TAG, TAG + ":unregisterNotificationListener(): unregistered listener");
            listeners.remove(listener);
        }
    }

    /**
     * Every onX method below follows the same pattern. If a listener throws, the exception
     * propagates out of the loop and later listeners in the set are not called for that message.
     */
    @Override
    public void onGroupDestroyed(IKandyGroupDestroyed message) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onGroupDestroyed(message);
            }
        }
    }

    @Override
    public void onGroupUpdated(IKandyGroupUpdated message) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onGroupUpdated(message);
            }
        }

    }

    @Override
    public void onParticipantJoined(IKandyGroupParticipantJoined message) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onParticipantJoined(message);
            }
        }

    }

    @Override
    public void onParticipantKicked(IKandyGroupParticipantKicked message) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onParticipantKicked(message);
            }
        }

    }

    @Override
    public void onParticipantLeft(IKandyGroupParticipantLeft message) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onParticipantLeft(message);
            }
        }

    }


}
