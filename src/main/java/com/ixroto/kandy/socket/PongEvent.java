package com.ixroto.kandy.socket;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Pong event. This is the event that the server sends after the client sends a ${@link PingEvent}
 *
 */
public class PongEvent extends BaseEvent {
    private static final String TAG = PongEvent.class.getSimpleName();

    private String payload;

    @Override
    public EventType getEventType() {
        return EventType.PONG;
    }

    @Override
    public void initFromJson(JSONObject json) {
        // The base class sees the JSON before the null check, so it receives null too.
        super.initFromJson(json);
        if(json == null) return;
        // Without the key, or after a failed read, payload keeps its previous value. A failure is
        // only logged.
        if(json.has("payload")) {
            try {
                payload = json.getString("payload");
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage() , e);
            }
        }
    }


}
