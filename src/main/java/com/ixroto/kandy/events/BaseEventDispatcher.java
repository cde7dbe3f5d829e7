package com.ixroto.kandy.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.chat.media.Callback;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.core.services.events.response.EventListener;

import java.util.ArrayList;
import java.util.Set;

/**
 * This class responsible to dispatchers the events from messaging to 
 * registered listeners.
 */
public abstract class BaseEventDispatcher implements ConversationRequests, EventListener {


    /**
     * registered listeners to get the events .
     */
    protected Set<EventListener> listeners ;

    /**
     * user callBack to get the events .
     */
    protected Callback eventSink;

    /**
     * set Listener 
     * @param callBack -class that implement the callBack.
     */
    @Override
    public void setEventSink(Callback callBack ){
        eventSink = callBack ; 
    }



    @Override 
    public void dispatchEvents(ArrayList<IKandyEvent> events)
    {


        // The user callback runs before any registered listener. It receives the same list and a
        // null second argument.
        if (eventSink != null) {			
            eventSink.handleEvents(events, null);
        }

        // The listener set may stay null. Then only the callback, if set, gets the events.
        if (listeners != null) {

            // Every listener gets the same list instance, so changes one listener makes are seen
            // by the ones after it.
            for(EventListener currentListener : listeners) currentListener.dispatchEvents(events);
        }



    }

}
