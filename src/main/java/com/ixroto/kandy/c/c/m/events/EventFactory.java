/*
 * Builds typed event objects from JSON payloads. createWebSocketEvent handles socket messages
 * keyed by "message_type" and produces only ping or pong events. createEvent handles payloads that
 * carry a "UUID": it picks a concrete event class from the "messageType" value and lets the event
 * fill itself through initFromJson. createPushEvent is createEvent for non-history data, with a
 * push type added afterwards.
 */
package com.ixroto.kandy.c.c.m.events;

import com.ixroto.kandy.socket.PongEvent;
import com.ixroto.kandy.socket.PingEvent;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyFetchPendingMessages;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;
import com.ixroto.kandy.chat.media.PushType;
import com.ixroto.kandy.groupchat.event.GroupInviteMessage;
import com.ixroto.kandy.groupchat.event.GroupBootMessage;
import com.ixroto.kandy.groupchat.event.GroupLeaveMessage;
import com.ixroto.kandy.groupchat.event.GroupUpdateMessage;
import com.ixroto.kandy.groupchat.event.GroupDestroyedMessage;
import com.ixroto.kandy.messaging.events.PrivateMessageEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * static class that create and initialize Kandy event according to a data.
 * @see BaseEvent
 * 
 */
public class EventFactory {

    private static final String TAG = EventFactory.class.getSimpleName();

    public static IKandyEvent createWebSocketEvent(JSONObject dataJsonObject) {
        KandyLog.d(TAG, "createWebSocketManagementEvent: dataJsonObject: " + dataJsonObject);
        IKandyEvent event = null;
        if (dataJsonObject == null) {
            KandyLog.d(TAG, "createWebSocketManagementEvent:  invalid data: " + dataJsonObject);
            return event;
        }

        String messageTypeStr = null;
        try {
            // Socket messages use the snake_case key "message_type", unlike the "messageType" key
            // read by createEvent. If the key is missing, no event is built.
            messageTypeStr = dataJsonObject.getString("message_type");
        } catch (JSONException e) {
            KandyLog.e(TAG, "createWebSocketManagementEvent:  " + e.getLocalizedMessage(), e);
            return event;
        }
        EventType messageType = EventType.fromString(messageTypeStr);
        // Only PING and PONG count as socket management events here. Any other type, including
        // chat or call types, is logged and gives null.
        switch (messageType) {
            case PING:
                event = new PingEvent();
                break;
            case PONG:
                event = new PongEvent();
                break;
            default:
                KandyLog.e(TAG, "createWebSocketManagementEvent:  unsupported event type " + dataJsonObject);
                return event;
        }

        event.initFromJson(dataJsonObject);

        return event;

    }

    public static final IKandyEvent createPushEvent(JSONObject dataJsonObject, PushType pushType) {

        // Push events are never history events, so false is passed. The push type is set after
        // initFromJson has already run inside createEvent.
        IKandyEvent event = createEvent(false, dataJsonObject);
        // The cast requires every class that createEvent can return to extend BaseEvent.
        if (event != null) {
            ((BaseEvent) event).setPushType(pushType);
        }
        return event;
    }

    public static final IKandyEvent createEvent(boolean isHistoryEvent, JSONObject dataJsonObject) {
        KandyLog.d(TAG, "createEvent: dataJsonObject: " + dataJsonObject);

        IKandyEvent event = null;
        if (dataJsonObject == null) {
            KandyLog.d(TAG, "createEvent:  invalid data: " + dataJsonObject);
            return event;
        }

        // The UUID key marks a payload as coming from Kandy servers. A payload without it gives
        // null before its type is even read.
        if (!dataJsonObject.has("UUID")) {
            KandyLog.w(TAG, "createEvent:  UUID not found. this notification isn't from Kandy servers ");
            return event;
        }

        String messageTypeStr = null;
        try {
            messageTypeStr = dataJsonObject.getString("messageType");
        } catch (JSONException e) {

            // A missing messageType does not stop the method: messageTypeStr stays null and is
            // passed to EventType.fromString, and the type it maps to decides which event is
            // built.
            KandyLog.w(TAG, "createEvent:  message type not found, we just try to ack it " + e.getLocalizedMessage());
        }
        EventType messageType = EventType.fromString(messageTypeStr);
        switch (messageType) {
            case CHAT_MESSAGE:
                // Both one-to-one and group chat messages become a KandyChatMessage constructed
                // with null and an empty string. Its content comes from initFromJson below.
                event = new KandyChatMessage(null, "");
                break;
            case GROUP_CHAT_MESSAGE:
                event = new KandyChatMessage(null, "");
                break;
            case CHAT_MESSAGE_DELIVERED:
                event = new KandyDeliveryAck();
                break;
            case FETCH_PENDING_MESSAGES:
                event = new KandyFetchPendingMessages();
                break;
            case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                event = new GroupBootMessage();
                break;
            case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                event = new GroupDestroyedMessage();
                break;
            case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                event = new GroupInviteMessage();
                break;
            case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                event = new GroupLeaveMessage();
                break;
            case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
                event = new GroupUpdateMessage();
                break;
            case INCOMING_CALL:
                event = new KandyIncomingCallMessage();
                break;
            case MISSED_CALL:
                event = new KandyMissedCallMessage();
                break;
            case CALL_ANSWERED_FROM_OTHER_DEVICE:
                event = new KandyAnsweredByAnotherDeviceCallMessage();
                break;
            case WAITING_VOICE_MAIL:
                event = new KandyWaitingVoiceMailMessage();
                break;
            // An UNKNOWN type still produces a KandyDeliveryAck, so an unrecognised Kandy message
            // yields an event instead of null.
            case UNKNOWN:
                event = new KandyDeliveryAck();
                break;
            case CONFERENCE_INVITE:
                event = new KandyMultiPartyConferenceInvite();
                break;
            case PRIVATE:
                event = new PrivateMessageEvent();
                break;
            // This branch returns null for types that have no event class here, such as PING or
            // PONG, which only createWebSocketEvent builds.
            default:
                KandyLog.e(TAG, "createEvent:  default fro event type error " + dataJsonObject);
                return event;
        }

        ((BaseEvent) event).setIsHistoryEvent(isHistoryEvent);

        // The history flag is set just before this call, so it is already in place while the event
        // fills its fields from the JSON.
        event.initFromJson(dataJsonObject);

        return event;
    }

}
