/*
 * Contract for private event payloads: each reports its wakeup reason and can be filled from JSON
 * and written back to it.
 */
package com.ixroto.kandy.messaging.events;

import com.ixroto.kandy.events.request.WakeupReason;

import org.json.JSONObject;

/**
 * Payload of a private event; its reason is written as "type".
 */
public interface PrivateEventItem {

    public WakeupReason getReason();
    public void initFromJson(JSONObject messageJson);
    public JSONObject toJson();
}
