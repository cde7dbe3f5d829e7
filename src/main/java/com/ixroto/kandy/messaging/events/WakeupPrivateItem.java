/*
 * Wake-up item carrying a session id. initFromJson reads "session_id", and toJson adds it beside
 * the inherited "type".
 */
package com.ixroto.kandy.messaging.events;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.request.WakeupReason;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupPrivateItem extends PrivateItem{

    private static final String TAG = WakeupPrivateItem.class.getSimpleName();

    private String sessionId;


    @Override
    public WakeupReason getReason() {
        return WakeupReason.WAKEUP;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }


    @Override
    public void initFromJson(JSONObject messageJSON) {

        // Check if exists session.
        try {
            // When the key is absent, sessionId keeps its earlier value, which is null for a new
            // item.
            sessionId = messageJSON.getString("session_id");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  no session id");
        }
    }


    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        try {
            // With a null sessionId, org.json's put removes the key, so the output has only
            // "type".
            data.put("session_id", sessionId);
        } catch (JSONException e) {
            KandyLog.e(TAG,"toJSON: ",e);
        }
        return data;
    }
}
