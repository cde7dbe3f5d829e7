/*
 * Callback for a page of events that also carries the conversation counts and the conversation
 * list; hasMore marks whether more events follow.
 */
package com.ixroto.kandy.events.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.core.services.events.model.ConversationCounts;

import java.util.ArrayList;

/**
 * Receives the events, the conversation counts and the conversations of a response.
 */
public interface MessagesWithConversationsListener extends KandyBaseResponseListener {

    public void onResponseSucceded(boolean hasMore, ArrayList<IKandyEvent> events,
                                   ConversationCounts conversationCounts,
                                   ArrayList<IKandyConversation> conversations);
}
