/*
 * Shared JSON parsing for event-service responses: each subclass's parseResponse runs these
 * parsers on one result object and passes their outputs to the listener given to the constructor.
 * parseMessages and parseConversations report onFailure and return null when their key or array is
 * missing, and return a list otherwise. parseConversationCount and parseEndOfEvents fill absent
 * fields with 0 or false. parseMessages also stores the server timestamp in the core registry, so
 * calling it changes shared state before any listener is told.
 */
package com.ixroto.kandy.events.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyConversationType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.BaseRequest;
import com.ixroto.kandy.core.services.common.errors.ErrorCode;
import com.ixroto.kandy.core.services.events.model.ConversationCounts;
import com.ixroto.kandy.messaging.events.ConversationInfo;
import com.ixroto.kandy.c.c.m.events.EventFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for Base Event Handler.
 */
public abstract class BaseEventsHandler extends BaseRequest
{
	private final static String TAG = BaseEventsHandler.class.getSimpleName();

	private final static String SERVER_TIMESTAMP = "server_timestamp";
	private final static String MESSAGES = "messages";

	private final static String CONVERSTIONS = "conversations";



	public BaseEventsHandler(KandyBaseResponseListener baseResponseListener) {
		super(baseResponseListener);
	}


	/**
	 * isSilent is forwarded to EventFactory for each event. The method returns null for a null
	 * result, for a missing or non-array messages value, or for any entry lacking messageType, so
	 * one such entry discards the whole batch. Entries that fail to parse, or that the factory
	 * turns into null, are only dropped.
	 */
	public ArrayList<IKandyEvent> parseMessages(boolean isSilent, JSONObject result) {

		ArrayList<IKandyEvent> messagesList = null;
		KandyLog.d(TAG, "parseResponse:  result = " + result);
		if (result == null || result.has(MESSAGES) == false) {
			KandyLog.d(TAG, "parseResponse result is null");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
			return messagesList;
		}

		try
		{
			// A missing or non-numeric server_timestamp only logs a warning; the registry keeps
			// its previous value and parsing continues.
			long timestamp = result.getLong(SERVER_TIMESTAMP);
			KandyCore.getInstance().getRegistry().setServerTimestamp(timestamp);
		}
		catch(JSONException e)
		{
			KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
		}

		messagesList = new ArrayList<IKandyEvent>();

		JSONArray messages = null;
		try
		{
			messages = result.getJSONArray(MESSAGES);
		}
		catch (JSONException e)
		{
			KandyLog.d(TAG, "parseResponse failed to get message array e=" + e);
			onFailure(ErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),"KandyChatPendingMsgHandler failed to get message array");
			return null;
		}

		// Each entry is parsed in its own try, so a JSONException skips that entry alone; the
		// surviving events are then sorted oldest first by EventTimestampComparator.
		for (int i = 0; i < messages.length(); i++)
		{
			try
			{
				JSONObject messageJson = messages.getJSONObject(i);
				if (!messageJson.has("messageType"))
				{
					KandyLog.e(TAG, "parseResponse missing message type " + messageJson);
					onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "missing message type " + messageJson );
					return null;
				}
				IKandyEvent message = EventFactory.createEvent(isSilent, messageJson);
				if (null != message)
				{
					messagesList.add(message);
				}
			}
			catch (JSONException e)
			{
				KandyLog.e(TAG, "parseResponse failed to parse message", e);
			}
		}

		// Sort by timestamp
		Collections.sort(messagesList, new EventTimestampComparator());
		return messagesList;

	}


	/**
	 * Returns null only when the result is null or lacks the conversations key; otherwise it
	 * returns a list, possibly partial, of ConversationInfo objects, each holding a record and a
	 * conversation type.
	 */
	public ArrayList<IKandyConversation> parseConversations(JSONObject result) {

		ArrayList<IKandyConversation> converstionsList = null;

		KandyLog.d(TAG, "parseResponse:  result = " + result);
		if (result == null) {
			KandyLog.d(TAG, "parseConversations result is null");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyBaseEventsHandler empty response");
			return converstionsList;
		}

		if ((result.has(CONVERSTIONS) == false)) {
			KandyLog.d(TAG, "parseConversations result dosnt have conversations key");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyBaseEventsHandler result dosnt have conversations key");
			return converstionsList;
		}

		converstionsList = new ArrayList<IKandyConversation>();

		// A malformed entry stops parsing; the conversations read so far are kept.
		try
		{
			JSONArray conversations = result.getJSONArray(CONVERSTIONS);

			for (int i = 0; i < conversations.length(); i++)
			{
				ConversationInfo currentInfo = null;
				JSONObject currentConversation = conversations.getJSONObject(i);

				String conversationType = null;

				// An entry without conversation_type is skipped rather than stopping the loop.
				try
				{
					conversationType = currentConversation.getString("conversation_type");
				}
				catch (JSONException e)
				{
					KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
					continue;
				}

				String destination = null;
				KandyRecordType recordType = null;


				// When both group_id and destination are present, the later check wins, so the
				// entry becomes a CONTACT with the destination value; only group ids are
				// normalized.
				if (currentConversation.has("group_id")) {
					destination = currentConversation.getString("group_id");
					destination = KandyRecord.normalize(destination);
					recordType = KandyRecordType.GROUP;
				}

				if (currentConversation.has("destination")) {
					destination = currentConversation.getString("destination");
					recordType = KandyRecordType.CONTACT;
				}

				KandyRecord currentRecord = null;

				// With neither key present, destination and type stay null; if the KandyRecord
				// constructor rejects the pair, the entry is dropped after a warning.
				try {
					currentRecord = new KandyRecord(destination, recordType);
				} catch (KandyIllegalArgumentException e) {
					KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
				}

				if (currentRecord != null) {		
					currentInfo = new ConversationInfo();
					currentInfo.setConversationRecord(currentRecord);
					currentInfo.setConversationType(KandyConversationType.fromString(conversationType));
					converstionsList.add(currentInfo);
				}

			}
		}
		catch (JSONException e)
		{
			// Failure is reported to the listener here, even though the caller still receives a
			// non-null list.
			KandyLog.d(TAG, "parseResponse failed to get converstion array e=" + e);
			onFailure(ErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), TAG + " failed to get message array");
		}

		return converstionsList;
	}


	/**
	 * Each of the three totals defaults to 0 when absent or not an integer, so the result is null
	 * only for a null input; ConversationCounts receives them in the order total, groups, singles.
	 */
	protected ConversationCounts parseConversationCount(JSONObject result) {

		ConversationCounts toReturn = null;
		if (result == null) {
			KandyLog.d(TAG, "parseSumOfConversation result is null");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyBaseEventsHandler empty response");
			return toReturn;
		}
		int conversationCount = 0;
		int singlesCount = 0;
		int groupCount = 0;

		try {
			conversationCount = result.getInt("total_num_of_conversations");
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
		}

		try {
			groupCount = result.getInt("total_num_of_conversation_groups");
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
		}

		try {
			singlesCount = result.getInt("total_num_of_conversation_singles");
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
		}

		toReturn = new ConversationCounts(conversationCount, groupCount, singlesCount);

		return toReturn;
	}

	/**
	 * A null result reports failure and returns false; a missing end_of_events also yields false,
	 * which the message handlers negate into a more-events-remain signal.
	 */
	public boolean parseEndOfEvents(JSONObject result)
	{
		boolean endOfEvents = false;
		KandyLog.d(TAG, "parseResponse:  result = " + result);
		if (result == null) {
			KandyLog.d(TAG, "parseResponse result is null");
			onFailure(ErrorCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
			return endOfEvents;
		}

		try
		{
			endOfEvents = result.getBoolean("end_of_events");
		}
		catch (JSONException e)
		{
			KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
		}
		return endOfEvents;
	}

	/**
	 * Orders events by ascending timestamp using Long.compare, which avoids the overflow that
	 * subtracting two longs could cause; Collections.sort is stable, so events with equal
	 * timestamps keep their server order.
	 */
	public class EventTimestampComparator implements Comparator<IKandyEvent>
	{
		@Override
		public int compare(IKandyEvent message1, IKandyEvent message2)
		{
			return Long.compare(message1.getTimestamp(), message2.getTimestamp());
		}
	}
}
