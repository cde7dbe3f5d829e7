/*
 * Holds the details needed to join a multiparty conference (an id, an IP access number, a PSTN
 * access number and a PIN) and converts them to and from a JSON object whose four values sit under
 * "conference_details". initFromJson and toJson use the same four keys, so the output of toJson
 * can be fed back to initFromJson to restore the same values.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

//@formatter:off

/**
 * This class represents the information necessary to be join a conference.
 * It contains conference id and few numbers, which allows you to join the conference
 *
 */
public class KandyMultiPartyConferenceRoom implements JsonSerializable {

    private static final String TAG = KandyMultiPartyConferenceRoom.class.getSimpleName();

    private String mConferenceId; // as conference_id
    private String mRoomNumber; // as ip_access
    private String mRoomPSTNNumber; // as pstn_access
    private String mRoomPinCode; // as pin_code

    /**
     * Every field stays null until initFromJson fills it, because the class has no setters.
     */
    public KandyMultiPartyConferenceRoom() {
    }

    /**
     * Get conference id - used when joining the conference
     * @return
     */
    public String getConferenceId() {
        return mConferenceId;
    }

    /**
     * Get SIP conference number - used when joining the conference
     * @return
     */
    public String getRoomNumber() {
        return mRoomNumber;
    }

    /**
     * Get PSTN conference number - used when joining the conference
     * @return
     */
    public String getRoomPSTNNumber() {
        return mRoomPSTNNumber;
    }

    /**
     * Used of joining the conference
     * @return
     */
    public String getRoomPinCode() {
        return mRoomPinCode;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {

        try {
            // getJSONObject throws when the key is absent or not an object. The outer catch then
            // logs it and leaves all four fields as they were.
            JSONObject jConference = jsonObject.getJSONObject("conference_details");

            if (jConference != null) {
                // Each key is read in its own try block. A response that lacks, say, "pin_code"
                // still sets the other three fields and keeps the old mRoomPinCode.
                try {
                    mConferenceId = jConference.getString("conference_id");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
                try {
                    mRoomNumber = jConference.getString("ip_access");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
                try {
                    mRoomPSTNNumber = jConference.getString("pstn_access");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
                try {
                    mRoomPinCode = jConference.getString("pin_code");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
            }

        } catch (Exception ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonConf = new JSONObject();
        try {
            // With org.json, putting a null value removes the key. A room whose fields were never
            // filled therefore serializes as an empty "conference_details" object.
            jsonConf.put("conference_id", mConferenceId);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }
        try {
            jsonConf.put("ip_access", mRoomNumber);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }
        try {
            jsonConf.put("pstn_access", mRoomPSTNNumber);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }
        try {
            jsonConf.put("pin_code", mRoomPinCode);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }

        // The wrapper is always returned, never null, even when the inner object is empty, so
        // callers always get a "conference_details" entry.
        try {
            jsonObject.put("conference_details", jsonConf);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }

        return jsonObject;
    }
}
