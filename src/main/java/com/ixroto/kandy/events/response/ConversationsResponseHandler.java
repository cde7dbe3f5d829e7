/*
 * Turns a conversations response into one callback. The conversation list and the totals are
 * parsed from the same JSON object, and the listener passed to the constructor receives both, or
 * onFailure is reported when the list cannot be read.
 */
package com.ixroto.kandy.events.response;

import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.common.errors.ErrorCode;
import com.ixroto.kandy.core.services.events.model.ConversationCounts;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationsResponseHandler extends BaseEventsHandler {

	private final static String TAG8 = ConversationsResponseHandler.class.getSimpleName();

	public ConversationsResponseHandler(KandyAllConversationsListener conversationsListener)
	{
		super(conversationsListener);
	}

	@Override
	public void parseResponse(JSONObject result)
	{
		ArrayList<IKandyConversation> converstionsList = parseConversations(result);
		ConversationCounts conversationCount = parseConversationCount(result);
		
		// A non-null list implies a non-null result, so the counts passed along on success are
		// never null.
		if (converstionsList == null) {
			KandyLog.d(TAG8, "parseResponse failed to get converstion array");
			onFailure(ErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), TAG8 + " failed to get conversations array");
		} else {
			((KandyAllConversationsListener) listener).onResponseSucceded(conversationCount,converstionsList);
		}
	}
}
