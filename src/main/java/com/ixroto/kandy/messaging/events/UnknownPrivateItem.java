/*
 * Fallback item for any unrecognized type. It reads nothing and serializes to only its "type".
 */
package com.ixroto.kandy.messaging.events;

import com.ixroto.kandy.events.request.WakeupReason;

import org.json.JSONObject;

public class UnknownPrivateItem extends PrivateItem{


    @Override
    public WakeupReason getReason() {
        return WakeupReason.UNKNOWN;
    }




    /**
     * Ignores the input, so no fields are kept from the JSON.
     */
    @Override
    public void initFromJson(JSONObject messageJson) {
        return;
    }


    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        return data;
    }
}
