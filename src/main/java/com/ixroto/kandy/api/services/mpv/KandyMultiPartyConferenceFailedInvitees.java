/*
 * Collects the invitees a conference invitation failed for, by SMS, email and chat, from a server
 * JSON object. initFromJson reads the three arrays in that order, each in its own try block, so a
 * missing one does not stop the rest. Each array goes to a converter that builds one failure
 * object per element. A list stays null until its channel yields a first element, and repeated
 * parsing appends to lists that already exist. Serializing back is not supported.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedInvitees implements
		JsonSerializable {
	
	private static final String TAG = KandyMultiPartyConferenceFailedInvitees.class.getSimpleName();

	/**
	 * Null until it is set or until the first chat element is parsed, so callers must handle null
	 * as well as empty.
	 */
	private ArrayList<KandyMultiPartyConferenceFailedChatInvitee> mInviteByChat;
	private ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> mInviteByMail;
	private ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> mInviteBySMS;

	public KandyMultiPartyConferenceFailedInvitees() {
	}

	public KandyMultiPartyConferenceFailedInvitees(
			ArrayList<KandyMultiPartyConferenceFailedChatInvitee> mInviteByChat,
			ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> mInviteBySMS,
			ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> mInviteByMail) {
		super();
		this.mInviteByChat = mInviteByChat;
		this.mInviteBySMS = mInviteBySMS;
		this.mInviteByMail = mInviteByMail;
	}
	
	
	/**
	 * Appends straight into the field and creates it on first use. An element that is not an
	 * object is logged and skipped, so an array of three with one bad entry yields two.
	 */
	private void convertInviteByChat(JSONArray inByChat) {
		
		if (null != inByChat) {
			
			for(int i = 0; i < inByChat.length(); i++) {
				
				try {
					
					JSONObject obj = inByChat.getJSONObject(i);
					KandyMultiPartyConferenceFailedChatInvitee extObj = new 
								KandyMultiPartyConferenceFailedChatInvitee();
					
					extObj.initFromJson(obj);
					
					if (null == mInviteByChat) {
						mInviteByChat = new ArrayList<KandyMultiPartyConferenceFailedChatInvitee> ();
					}
					
					mInviteByChat.add(extObj);
					
				} catch (JSONException e) {
					KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
				}
			}
		}
	}
	
	/**
	 * out is the field's current list. When it is non-null, elements are appended to it. When it
	 * is null, a new list is created and also stored in the field, because reassigning the
	 * parameter alone would not reach the field.
	 */
	private void convertInviteByMail(JSONArray inByMail, 
            ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> out) {
		
		if (null != inByMail) {
			
			for(int i = 0; i < inByMail.length(); i++) {
				
				try {
					
					JSONObject obj = inByMail.getJSONObject(i);
					KandyMultiPartyConferenceFailedEMailInvitee extObj = new 
							KandyMultiPartyConferenceFailedEMailInvitee();
					
					extObj.initFromJson(obj);
					
					if (null == out) {
						out = new ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> ();
						mInviteByMail = out;
					}
					
					out.add(extObj);
					
				} catch (JSONException e) {
					KandyLog.w(TAG, "convertInviteByMail:  " + e.getLocalizedMessage());
				}
			}
		}
	}
	
/**
 * Follows the same scheme as the email converter: it appends to the passed list, or creates one
 * and assigns it to the SMS field on the first element.
 */
private void convertInviteBySMS(JSONArray inBySMS,
            ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> out) {
		
		if (null != inBySMS) {
			
			for(int i = 0; i < inBySMS.length(); i++) {
				
				try {
					
					JSONObject obj = inBySMS.getJSONObject(i);
					KandyMultiPartyConferenceFailedSMSInvitee extObj = new 
							KandyMultiPartyConferenceFailedSMSInvitee();
					
					extObj.initFromJson(obj);
					
					if (null == out) {
						out = new ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> ();
						mInviteBySMS = out;
					}
					
					out.add(extObj);
					
				} catch (JSONException e) {
					KandyLog.w(TAG, "convertInviteBySMS:  " + e.getLocalizedMessage());
				}
			}
		}
	}
	

	public ArrayList<KandyMultiPartyConferenceFailedChatInvitee> getInviteByChat() {
		return mInviteByChat;
	}

	public ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> getInviteByMail() {
		return mInviteByMail;
	}

	public ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> getInviteBySMS() {
		return mInviteBySMS;
	}

	/**
	 * An absent key makes getJSONArray throw, which is logged, and that channel's list is left as
	 * it was. The whole payload is logged at debug level before any parsing.
	 */
	@Override
	public void initFromJson(JSONObject data) {
		
		try {
			
			KandyLog.d(TAG, "initFromJson:  " + data);
			
			convertInviteBySMS(data.getJSONArray("invite_by_sms"), mInviteBySMS);
			
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		
		try {
			
			convertInviteByMail(data.getJSONArray("invite_by_email"), mInviteByMail);
			
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		
		try {
			
			convertInviteByChat(data.getJSONArray("invite_by_chat"));
			
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}

	public void setInviteByChat(
			ArrayList<KandyMultiPartyConferenceFailedChatInvitee> inviteByChat) {
		this.mInviteByChat = inviteByChat;
	}

	public void setInviteByMail(
			ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> inviteByMail) {
		this.mInviteByMail = inviteByMail;
	}

	public void setInviteBySMS(
			ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> inviteBySMS) {
		this.mInviteBySMS = inviteBySMS;
	}

	@Override
	public JSONObject toJson() {
		//Not relevant
		return null;
	}
	
	

}
