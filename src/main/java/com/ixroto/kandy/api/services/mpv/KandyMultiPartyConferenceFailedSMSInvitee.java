/*
 * Describes one SMS invitee that a conference invitation failed for. It keeps the destination as
 * plain text next to the base error fields and is filled from JSON by
 * KandyMultiPartyConferenceFailedInvitees.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedSMSInvitee extends KandyError {
	
	private static final String TAG = KandyMultiPartyConferenceFailedSMSInvitee.class.getSimpleName();
	private String mDesination;

	public KandyMultiPartyConferenceFailedSMSInvitee() {
		super();
	}
	
	public KandyMultiPartyConferenceFailedSMSInvitee(
			String destination, String description, int errorCode) {
		super(description, errorCode);
		this.mDesination = destination;
	}

	public String getDesination() {
		return mDesination;
	}
	
	/**
	 * A missing invitee key is logged and leaves the destination unchanged; the base fields have
	 * already been parsed by then.
	 */
	@Override
	public void initFromJson(JSONObject data) {
		
		super.initFromJson(data);
		
		try {
			mDesination = data.getString("invitee");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}
	

}
