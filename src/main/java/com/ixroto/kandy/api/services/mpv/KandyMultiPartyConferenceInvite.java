/*
 * Models an incoming conference invitation event whose type is CONFERENCE_INVITE. initFromJson
 * parses the base event fields first, then builds the room from the same JSON object, then reads
 * the sender and destination as contact records.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceInvite extends BaseEvent {
	
	private static final String TAG = KandyMultiPartyConferenceInvite.class.getSimpleName();

	private KandyMultiPartyConferenceRoom mRoom;
	private KandyRecord mDestination;
	private KandyRecord mSender;

	@Override
	public EventType getEventType() {
		return EventType.CONFERENCE_INVITE;
	}

	public KandyRecord getDestination() {
		return mDestination;
	}

	public KandyMultiPartyConferenceRoom getRoom() {
		return mRoom;
	}

	public KandyRecord getSender() {
		return mSender;
	}

	@Override
	public void initFromJson(JSONObject data) {
		
		super.initFromJson(data);
		
		// A new room is created on every parse, replacing any earlier one. It reads its fields
		// from the top-level object rather than from a nested one.
		mRoom = new KandyMultiPartyConferenceRoom();
		
		mRoom.initFromJson(data);
		
		// Sender and destination are parsed independently. A missing key or a rejected id is
		// logged and leaves only that field unchanged.
		try {
			String senderId = data.getJSONObject("sender").getString("full_user_id");
			mSender = new KandyRecord(senderId, KandyRecordType.CONTACT);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		
		try {
			String destinationId = data.getString("destination");
			mDestination = new KandyRecord(destinationId, KandyRecordType.CONTACT);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}
}
