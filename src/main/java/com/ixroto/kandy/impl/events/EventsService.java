/*
 * Exposes conversation and history queries as a lazily created singleton. It forwards each call,
 * with its paging arguments unchanged, to the events module obtained from KandyCore on each call.
 * Results come back only through the listener passed in.
 */
package com.ixroto.kandy.impl.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.IKandyEventsService;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class EventsService implements IKandyEventsService {

    private static EventsService instance = null;
    private static final String TAG = EventsService.class.getSimpleName();

    private EventsService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Lazy creation is synchronized, so the first concurrent callers share one instance.
     */
    public synchronized static EventsService getInstance() {
        if (null == instance) {
            instance = new EventsService();
        }
        return instance;
    }

    @Override
    public void getAllConversations(KandyAllConversationsListener responseListener) {
        KandyCore.getInstance().getModules().getEventsModule().getAllConversations(responseListener);
    }

    @Override
    public void pullAllConversationsWithMessages(int numberOfEvents, long timestamp, boolean isFutureEvents, KandyAllConverstionWithMessagesListener responseListener) {
        // numberOfEvents, timestamp and isFutureEvents are passed straight through, and the public
        // pull call maps to the module's getConversationsWithMessages.
        KandyCore.getInstance().getModules().getEventsModule().getConversationsWithMessages(numberOfEvents, timestamp, isFutureEvents, responseListener);
    }

    @Override
    public void pullHistoryEvents(KandyRecord kandyRecord, int numberOfEvents, long timestamp, boolean isFutureEvents, KandyPullHistoryEventsListner responseListener) {
        // Takes the same paging arguments as above plus kandyRecord, and forwards all of them to
        // pullHistory.
        KandyCore.getInstance().getModules().getEventsModule().pullHistory(kandyRecord, numberOfEvents, timestamp, isFutureEvents, responseListener);
    }

    @Override
    public void pullPendingEvents(KandyResponseListener responseListener) {
        // Makes the same syncEvents call that ChatService.pullEvents makes.
        KandyCore.getInstance().getModules().getEventsModule().syncEvents(responseListener);
    }
}
