/*
 * Builds the keep-alive ping sent over the websocket as JSON, carrying its event type as
 * message_type and an optional payload.
 */
package com.ixroto.kandy.socket;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Ping event. This is sent to the server periodically to keep-alive the WebSocket connection.
 *
 */
public class PingEvent extends BaseEvent {
    private static final String TAG = PingEvent.class.getSimpleName();

    private String payload;

    @Override
    public EventType getEventType() {
        return EventType.PING;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Lowercasing with Locale.US keeps the type string the same on every device locale,
            // such as Turkish, where default lowercasing changes the letter I.
            json.put("message_type", EventType.PING.toString().toLowerCase(Locale.US));
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage() , e);
        }
        // The payload key is left out entirely when no payload is set.
        if(payload != null) {
            try {
                json.put("payload", payload);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage() , e);
            }
        }
        return json;
    }

}
