/*
 * Delivery event whose type is fixed only until initFromJson replaces it with the parsed
 * messageType.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONObject;

/**
 * Delivery acknowledgement of a sent chat ("chatRemoteAck"). EventFactory also builds it for
 * events of unknown type, so the event type is the one parsed from "messageType".
 */
public class KandyDeliveryAck extends BaseEvent {

    private EventType eventType = EventType.CHAT_MESSAGE_DELIVERED;

    public KandyDeliveryAck() {
        super();
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        if (data != null) {
            // Runs after the base class parsing. A missing messageType passes null to fromString,
            // and its result still replaces the default, so the default survives only a null data
            // object.
            eventType = EventType.fromString(data.optString("messageType", null));
        }
    }
}
