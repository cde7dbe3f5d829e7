/*
 * Handles a pending-messages response that carries events, conversations and counts in one JSON
 * object. It runs the four base parsers in turn and reports a single combined success to a
 * MessagesWithConversationsListener, which its only constructor requires.
 */
package com.ixroto.kandy.events.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.common.errors.ErrorCode;
import com.ixroto.kandy.core.services.events.model.ConversationCounts;

import java.util.ArrayList;

import org.json.JSONObject;

public class PendingMessagesHandler extends MessagesResponseHandler {

	private final static String TAG10 = PendingMessagesHandler.class.getSimpleName();

	/**
	 * isSilent is stored as the inherited includeHistory flag and forwarded to EventFactory for
	 * each event.
	 */
	public PendingMessagesHandler(boolean isSilent, MessagesWithConversationsListener listener)
	{
		super(isSilent, listener);
	}

	@Override
	public void parseResponse(JSONObject result) {


		if (result == null) {
			KandyLog.d(TAG10, "parseResponse result is null");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
			return;
		}

		//get the messages
		ArrayList<IKandyEvent> messagesList = parseMessages(this.includeHistory,result);

		//get endOfEvents flag.
		boolean eof = parseEndOfEvents(result);

		//get the conversations
		ArrayList<IKandyConversation> converstionsList = parseConversations(result);

		//get the conversations count
		ConversationCounts conversationCount = parseConversationCount(result);

		// Success needs both lists: if either parser returned null, the whole response is reported
		// as a failure. On success, the has-more flag passed on is again the negation of
		// end_of_events.
		if (messagesList == null || converstionsList == null || conversationCount == null) {
			KandyLog.d(TAG10, "parseResponse failed to get messages array or conversations array");
			onFailure(ErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), TAG10 + " failed to get messages array or conversations array");

		} else {
			((MessagesWithConversationsListener) listener).onResponseSucceded(!eof, messagesList, conversationCount, converstionsList);
		}
	}
}
