package com.ixroto.kandy.events.request;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.chat.media.Callback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * This Interface Represent Conversation Requests Kandy Api Methods 
 */
public interface ConversationRequests {


	/**
	 * Synchronize conversation events.
	 * 
	 * @param listener - to receive success or failure.
	 */
	public abstract void syncEvents(KandyResponseListener listener);

    /**
     * Get the user conversations.
     *
     * @param conversationsListener - to receive success or failure.
     */
    public abstract void getAllConversations (KandyAllConversationsListener conversationsListener);

	/**
	 * Get user conversations and messages.
	 * 
	 * @param limit - num of conversations
	 * @param beforeTimestamp - beforeTimestamp
	 * @param loadHistory  - load history flag
	 * @param listener - to receive success or failure.
	 */
	public abstract void getConversationsWithMessages(int limit, long beforeTimestamp,
			boolean loadHistory, KandyAllConverstionWithMessagesListener listener);

	/**
	 *               pull the message history.
	 *
	 * @param remoteParty - the remote record to get the messages.
	 * @param limit - num of messages
	 * @param beforeTimestamp - beforeTimestamp
	 * @param loadHistory  - load history flag
	 * @param listener - to receive success or failure.
	 */
	public abstract void pullHistory(KandyRecord remoteParty, int limit,
			long beforeTimestamp, boolean loadHistory,
			KandyPullHistoryEventsListner listener);

	/**
	 * delete list of messages Ids of the user.
	 * 
	 * @param ids
	 *            - list of messages Ids
	 * @param listener
	 *            - to receive success or failure.
	 */
	public abstract void deleteMessages(ArrayList<UUID> ids,
			KandyResponseListener listener);

	/**
	 * delete message of the user.
	 * 
	 * @param id
	 *            - messages Id.
	 * @param listener
	 *            - to receive success or failure.
	 */
	public abstract void deleteMessage(UUID id, KandyResponseListener listener);

	/**
	 * Set listener callback of the events .
	 */
	public abstract void setEventSink(Callback callBack);

}
