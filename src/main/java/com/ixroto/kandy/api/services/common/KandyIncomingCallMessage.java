package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an Incoming call.
 */
public class KandyIncomingCallMessage extends KandyCallEvent {

    private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();

    /**
     * The `call id` parameter; for example, 1234567.
     */
    private String mCallId;

    private String mSDP;

    /**
     * The event type, `INCOMING_CALL`.
     */
    @Override
    public EventType getEventType() {
        return EventType.INCOMING_CALL;
    }

    /**
     * The `call id` parameter; for example, 1234567.
     */
    public String getCallId() {
        return mCallId;
    }

    public String getSDP() {
        return mSDP;
    }

    /**
     * The session ID, which is the call id.
     */
    @Override
    public String getSessionId() {
        // The session ID is the call id itself, so it stays null until call_id is parsed or
        // setCallId is called.
        return mCallId;
    }

    /**
     * The parse method to populate the `KandyIncomingCallMessage` object.
     */
    @Override
    public void initFromJson(JSONObject data) {
        // The shared call fields are parsed first. A missing call_id or sdp is logged, and the
        // field keeps its previous value.
        super.initFromJson(data);

        try {
            mCallId = data.getString("call_id");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            mSDP = data.getString("sdp");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    public void setCallId(String callId) {
        this.mCallId = callId;
    }

    public void setSDP(String SDP) {
        mSDP = SDP;
    }

    /**
     * Describes the call id and the SDP if it exists.
     */
    @Override
    public String toString() {
        String retVal;

        // Only null selects the "no SDP" form. An empty SDP string is still printed in the first
        // form.
        if (mSDP != null) {
            retVal = "KandyIncomingCallMessage [mCallId=" + mCallId + " SDP :" + mSDP + "]";
        } else {
            retVal = "KandyIncomingCallMessage [mCallId=" + mCallId + " no SDP]";
        }
        return retVal;
    }
}
