/*
 * Callback for one page of events; hasMore indicates whether another page follows.
 */
package com.ixroto.kandy.events.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Receives the events of a messages response; hasMore is false at the end of the events.
 */
public interface MessagesListener extends KandyBaseResponseListener {

    public void onResponseSucceded(boolean hasMore, ArrayList<IKandyEvent> events);
}
