/*
 * Describes one chat invitee that a conference invitation failed for, pairing the base error
 * fields with the invitee record. KandyMultiPartyConferenceFailedInvitees fills it through
 * initFromJson, once per element of its chat array.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedChatInvitee extends KandyError {
	
	private static final String TAG = KandyMultiPartyConferenceFailedChatInvitee.class.getSimpleName();
	
	private KandyRecord mDesination;
	
	public KandyMultiPartyConferenceFailedChatInvitee() {
		super();
	}
	
	public KandyMultiPartyConferenceFailedChatInvitee(
			KandyRecord destination, String description, int errorCode) {
		super(description, errorCode);
		this.mDesination = destination;
	}

	public KandyRecord getDesination() {
		return mDesination;
	}
	
	/**
	 * Reads the invitee after the base fields. A missing key or a record the constructor rejects
	 * is only logged, and the destination keeps its prior value, which is null for a default-built
	 * instance.
	 */
	@Override
	public void initFromJson(JSONObject data) {
		
		super.initFromJson(data);
		
		try {
			String destination = data.getString("invitee");
			mDesination = new KandyRecord(destination);
		}  catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}
	

}
