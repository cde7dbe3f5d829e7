/*
 * Call event with no fields of its own; the fixed MISSED_CALL type is the only thing it adds to
 * KandyCallEvent.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.chat.media.EventType;

/**
 * Represents a call missed by the user; the caller is the event source.
 */
public class KandyMissedCallMessage extends KandyCallEvent {

    public KandyMissedCallMessage() {
    }

    /**
     * The event type, `MISSED_CALL`.
     */
    @Override
    public EventType getEventType() {
        return EventType.MISSED_CALL;
    }
}
