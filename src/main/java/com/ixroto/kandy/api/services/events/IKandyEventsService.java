package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Every method returns void and reports its outcome, errors included, only through the listener it
 * is given. In pullAllConversationsWithMessages the message limit applies to each conversation. In
 * pullHistoryEvents it applies to the one conversation named by the record. Both pulls take the
 * start point as a long timestamp, and FILE metadata is opted into per call.
 */
public interface IKandyEventsService {

	/**
	 * This method returns all the conversations.
	 *
	 * @param listener This handler is called upon completion of the method.
	 * The callback will get the list of conversations.
	 * If there was an error, the callback will get the error.
	 */
	public void getAllConversations(KandyAllConversationsListener listener);
	
	/**
	 * This method fetches the messages and events of all Group and 1-1 conversations
	 * since the given date.
	 * 
	 * @param maxMessages		The maximum number of messages to fetch, for each conversation.
	 * @param sinceTimestamp	The time since when history will be fetched.
	 * @param includeFileMetaData	Indicates whether to include FILE metadata for each event.
	 * @param listener This handler is called upon completion of the method.
	 * The callback will get the list of conversations that was pulled from the server.
	 * If there was an error, the callback will get the error.
	 */
	void pullAllConversationsWithMessages(int maxMessages, long sinceTimestamp,
                                                 boolean includeFileMetaData,
                                                 KandyAllConverstionWithMessagesListener listener);
	
	/**
	 * This method fetches the messages and events of the conversation with a given party
	 * since the given date.
	 * 
	 * @param userId			The record of the party whose conversation will be fetched.
	 * @param maxMessages		The maximum number of messages to fetch.
	 * @param sinceTimestamp	The time since when history will be fetched.
	 * @param includeFileMetaData	Indicates whether to include FILE metadata for each event.
	 * @param listener This handler is called upon completion of the method.
	 * The callback will get the events that were pulled from the server.
	 * If there was an error, the callback will get the error.
	 */
	void pullHistoryEvents(KandyRecord userId, int maxMessages, long sinceTimestamp,
                                  boolean includeFileMetaData, KandyPullHistoryEventsListner listener);

    /**
     * This method fetches pending events from the server.
     * @param listener This handler is called upon completion of the method.
     * If there was an error, the callback will get the error.
     */
    void pullPendingEvents(KandyResponseListener listener);
}
