package com.ixroto.kandy.api.services.mpv;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//@formatter:off

/**
 * This class represents the set of invitees used when creating a conference
 * Each of the contacts should be KandyRecord if they have SIP URI or  an email - string value
 *
 */
public class KandyMultiPartyConferenceInvitees implements JsonSerializable {

    private static final String TAG = KandyMultiPartyConferenceInvitees.class.getSimpleName();

    /**
     * Each list stays null until it is set or a parsed entry is added. toJson leaves a null list
     * out but writes an empty list as an empty array.
     */
    private ArrayList<KandyRecord> mInviteByChat;
    private ArrayList<String> mInviteBySMS;
    private ArrayList<String> mInviteByMail;

    public KandyMultiPartyConferenceInvitees() {
    }

    /**
     * Constructor with arguments
     * @param mInviteByUserId - representing users by KandyRecord object, containing SIP URI
     * @param mInviteBySMS - representing contacts to be invite by SMS - string
     * @param mInviteByMail - representing contacts to be invite by mail - string
     */
    public KandyMultiPartyConferenceInvitees(ArrayList<KandyRecord> mInviteByUserId, ArrayList<String> mInviteBySMS, ArrayList<String> mInviteByMail) {
        // The lists are stored as given, not copied, so later changes by the caller show up here
        // and in the getters.
        this.mInviteByChat = mInviteByUserId;
        this.mInviteBySMS = mInviteBySMS;
        this.mInviteByMail = mInviteByMail;
    }

    /**
     * Appends each non-empty "invitee" of the array to mInviteByChat, creating the list on the
     * first accepted entry. An element without an "invitee", or one KandyRecord rejects, is logged
     * and skipped, and the loop goes on.
     */
    private void convertInviteByChat(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {

                String invitee = null;
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    invitee = jsonObject.getString("invitee");
                } catch (JSONException ex) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + ex.getLocalizedMessage());
                }

                //if you get JSONException you cannot create KandyRecord
                if (!TextUtils.isEmpty(invitee)) {
                    try {
                        KandyRecord record = new KandyRecord(invitee);
                        if (mInviteByChat == null) {
                            mInviteByChat = new ArrayList<KandyRecord>();
                        }
                        mInviteByChat.add(record);
                    } catch (KandyIllegalArgumentException ex) {
                        KandyLog.w(TAG, "convertInviteByChat:  " + ex.getLocalizedMessage());
                    }
                }

            }
        }
    }

    /**
     * Adds the invitees of the array to the list, creating the list if needed
     * @return the list holding the invitees
     */
    private ArrayList<String> convertInviteByOtherRoute(JSONArray jsonArray, ArrayList<String> list) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A malformed element only skips itself; the remaining elements are still read.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String invitee = jsonObject.getString("invitee");
                    if (!TextUtils.isEmpty(invitee)) {
                        // Example: entries "" and "a" on a null list give a new list holding only
                        // "a". An array with no usable entries leaves a null list null.
                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        list.add(invitee);
                    }
                } catch (JSONException ex) {
                    KandyLog.w(TAG, "convertInviteByOtherRoute:  " + ex.getLocalizedMessage());
                }
            }
        }
        return list;
    }

    /**
     * Expects a non-null list; toJson calls it only after a null check.
     */
    private JSONArray parseInviteByUserId(ArrayList<KandyRecord> mInviteByUserId) {
        JSONArray jsonArray = new JSONArray();

        for (KandyRecord record : mInviteByUserId) {
            JSONObject jsonObject = parseInvitee(record.getUri());
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }

    /**
     * Used for both the SMS and the mail lists, despite the parameter name.
     */
    private JSONArray parseInviteWithStringValue(ArrayList<String> inviteBySMS) {
        JSONArray jsonArray = new JSONArray();

        for (String invitee : inviteBySMS) {
            JSONObject jsonObject = parseInvitee(invitee);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }

    private JSONObject parseInvitee(String invitee) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null invitee leaves this object empty, and the callers still add that empty object
            // to the array.
            jsonObject.put("invitee", invitee);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseInvitee:  " + ex.getLocalizedMessage());
        }

        return jsonObject;
    }

    /**
     * Returns the list of invitees as SIP URI
     * @return
     */
    public ArrayList<KandyRecord> getInviteByChat() {
        return mInviteByChat;
    }

    /**
     * Returns the list of invitees as mail
     * @return
     */
    public ArrayList<String> getInviteByMail() {
        return mInviteByMail;
    }

    /**
     * Returns the list of invitees as SMS
     * @return
     */
    public ArrayList<String> getInviteBySMS() {
        return mInviteBySMS;
    }

    /**
     * Each route is read in its own try, so a missing or non-array key skips only that route.
     * Entries are appended to lists already held, so a second call adds them again.
     */
    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            KandyLog.d(TAG, "initFromJson:  " + jsonObject);
            JSONArray jSMS = jsonObject.getJSONArray("invite_by_sms");
            mInviteBySMS = convertInviteByOtherRoute(jSMS, mInviteBySMS);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }

        try {
            JSONArray jEmails = jsonObject.getJSONArray("invite_by_email");
            mInviteByMail = convertInviteByOtherRoute(jEmails, mInviteByMail);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }

        try {
            JSONArray jInviteeChat = jsonObject.getJSONArray("invite_by_chat");
            convertInviteByChat(jInviteeChat);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
    }

    /**
     * Set the invitees by user ids - each of them should have SIP URI
     * @param invitees
     */
    public void setInviteByChat(ArrayList<KandyRecord> invitees) {
        this.mInviteByChat = invitees;
    }

    /**
     * Sets the mails of the users to be invite
     * @param mInviteByMail
     */
    public void setInviteByMail(ArrayList<String> mInviteByMail) {
        this.mInviteByMail = mInviteByMail;
    }

    /**
     * Sets the SMS numbers of the users to be inviteese
     * @param mInviteBySMS
     */
    public void setInviteBySMS(ArrayList<String> mInviteBySMS) {
        this.mInviteBySMS = mInviteBySMS;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = null;

        JSONObject jsonInvitees = new JSONObject();
        // true while every given list is empty; the invitees are written once one of them has an entry
        boolean isEmpty = true;

        // Each non-null list is written under its own key, even when it has no entries.
        if (mInviteByChat != null) {
            isEmpty = mInviteByChat.isEmpty();

            try {
                jsonInvitees.put("invite_by_chat", parseInviteByUserId(mInviteByChat));
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + ex.getLocalizedMessage());
            }
        }

        if (mInviteBySMS != null) {

            isEmpty = (isEmpty && mInviteBySMS.isEmpty());

            JSONArray jSms = parseInviteWithStringValue(mInviteBySMS);
            try {
                jsonInvitees.put("invite_by_sms", jSms);
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + ex.getLocalizedMessage());
            }
        }


        if (mInviteByMail != null) {
            isEmpty = (isEmpty && mInviteByMail.isEmpty());

            JSONArray jMails = parseInviteWithStringValue(mInviteByMail);
            try {
                jsonInvitees.put("invite_by_email", jMails);
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + ex.getLocalizedMessage());
            }
        }

        if (!isEmpty) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("invitees", jsonInvitees);
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + ex.getLocalizedMessage());
            }
        }

        return jsonObject;
    }
}
