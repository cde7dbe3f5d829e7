/*
 * Call event with no fields of its own. Its fixed event type is the only thing that sets it apart
 * from KandyMissedCallMessage, which is built the same way.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.chat.media.EventType;

/**
 * Represents an incoming call that was answered on another device of the same user.
 */
public class KandyAnsweredByAnotherDeviceCallMessage extends KandyCallEvent {

    public KandyAnsweredByAnotherDeviceCallMessage() {
    }

    /**
     * The event type, `CALL_ANSWERED_FROM_OTHER_DEVICE`.
     */
    @Override
    public EventType getEventType() {
        return EventType.CALL_ANSWERED_FROM_OTHER_DEVICE;
    }
}
