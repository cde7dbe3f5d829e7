/*
 * Private event that carries one PrivateEventItem between users. initFromJson reads the base event
 * fields, then the nested "message" object whose "type" picks the item class, then the sender.
 * toJson builds the reverse shape and wraps it under an outer "message" key. Either the
 * two-argument constructor or initFromJson must have set the item before toJson is called.
 */
package com.ixroto.kandy.messaging.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;
import com.ixroto.kandy.events.request.WakeupReason;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageEvent extends BaseEvent {


    private static final String TAG = PrivateMessageEvent.class.getSimpleName();


    PrivateEventItem message;
    private KandyRecord sender;


    /**
     * Used before initFromJson, which fills the item and sender.
     */
    public PrivateMessageEvent() {
    }

    public PrivateMessageEvent(KandyRecord target, PrivateEventItem message) {
        super();
        // With a null target, destination stays unset and toJson omits it.
        if(target != null){
            destination = target.getUri();
        }
        this.message = message;
    }


    public PrivateEventItem getMessage() {
        return message;
    }

    public KandyRecord getSender() {
        return sender;
    }


    @Override
    public EventType getEventType() {
        return EventType.PRIVATE;

    }


    @Override
    public void initFromJson(JSONObject messageJSON) {
        super.initFromJson(messageJSON);

        PrivateEventItem privateItem = null;

        // A missing "message" object falls back to an empty one, so an item is still created and
        // initialized, with no fields.
        JSONObject privateItemJSON = null;
        try {
            privateItemJSON = messageJSON.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            privateItemJSON = new JSONObject();
        }

        // A missing type stays null and is handed to WakeupReason.fromString.
        String type = null;
        try {
            type = privateItemJSON.getString("type");
        } catch (JSONException e) {
            KandyLog.w(TAG, "createEvent:  message type not found, we just try to ack it " + e.getLocalizedMessage());
        }
        if (type == null) {
            KandyLog.w(TAG, "initFromJson:  no type (type) in massage");
        }


        // get sender
        try {
            JSONObject senderJSON = messageJSON.getJSONObject("sender");
            String fullUserId = senderJSON.getString("full_user_id");
            // sender stays null if the section is absent or the id is rejected.
            sender = new KandyRecord(fullUserId, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }


        WakeupReason reason = WakeupReason.fromString( type );
        // Only WAKEUP yields a WakeupPrivateItem. UNKNOWN and every other reason yield an
        // UnknownPrivateItem, so message is never null after this method.
        switch (reason) {
            case WAKEUP:
                privateItem = new WakeupPrivateItem();
                break;
            case UNKNOWN:
                privateItem = new UnknownPrivateItem();
                break;
            default:
                KandyLog.d(TAG, "initFromJson:  craete unknomn item default for event type error " + messageJSON);
                privateItem = new UnknownPrivateItem();
        }
        privateItem.initFromJson(privateItemJSON);
        message = privateItem;
    }

    @Override
    public JSONObject toJson() {
        JSONObject inner = super.toJson();
        if (destination != null) {
            try {
                inner.put("destination", destination);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (destination != null) {
            try {
                // org.json's put with a null value removes the key, so a null sender produces no
                // "sender" entry.
                inner.put("sender", sender);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            inner.put("messageType", getEventType());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        JSONObject privateItemJSON = null;
        // message is dereferenced directly here.
        privateItemJSON = message.toJson();

        if (privateItemJSON != null) {
            try {
                inner.put("message", privateItemJSON);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        } else {
            KandyLog.d(TAG, "toJson:  privateItemJson = null , no message section");
        }

        // Resulting shape: {"message": {base fields, "destination", "sender", "messageType",
        // "message": {"type", ...}}}.
        JSONObject outer = new JSONObject();
        try {
            outer.put("message", inner);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return outer;
    }
}
