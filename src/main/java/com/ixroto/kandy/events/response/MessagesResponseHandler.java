/*
 * Parses a message-page response into time-sorted events plus a has-more flag and hands them to a
 * MessagesListener. The includeHistory flag chosen at construction is passed to parseMessages as
 * its isSilent argument for every event.
 */
package com.ixroto.kandy.events.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.common.errors.ErrorCode;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessagesResponseHandler extends BaseEventsHandler {


	private final static String TAG9 = MessagesResponseHandler.class.getSimpleName();

	protected boolean includeHistory;
	public MessagesResponseHandler(MessagesListener listener) {
		super(listener);
		this.includeHistory = false;
	}

	public MessagesResponseHandler(boolean includeHistory ,MessagesWithConversationsListener listener) {
		super(listener);
		this.includeHistory = includeHistory;
	}

	public MessagesResponseHandler(boolean includeHistory ,MessagesListener listener) {
		super(listener);
		this.includeHistory = includeHistory;
	}

	@Override
	public void parseResponse(JSONObject result)
	{

		// A null result fails here, before any parser runs.
		if (result == null) {
			KandyLog.d(TAG9, "parseResponse result is null");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
			return;
		}

		//get the messages
		ArrayList<IKandyEvent> messagesList = parseMessages(this.includeHistory,result);

		//get endOfEvents flag.
		boolean eof = parseEndOfEvents(result);

		// The listener receives the negation of end_of_events, which is true when the server says
		// more events remain. It is also true when the flag is absent, because parseEndOfEvents
		// then returns false.
		if (messagesList == null ) {
			KandyLog.d(TAG9, "parseResponse failed to get messages array");
			onFailure(ErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), TAG9 + " failed to get messages array");
		} else {
			((MessagesListener) listener).onResponseSucceded(!eof, messagesList);
		}
	}




}
