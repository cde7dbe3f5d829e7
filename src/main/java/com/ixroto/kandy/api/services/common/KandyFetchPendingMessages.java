/*
 * Carries no data beyond the BaseEvent fields. Its fixed FETCH_PENDING_MESSAGES type is all that
 * sets it apart, and it serves only as a signal that a pull is due.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

/**
 * The server's notice ("goFetch") that pending messages wait to be pulled.
 */
public class KandyFetchPendingMessages extends BaseEvent {

    public KandyFetchPendingMessages() {
    }

    /**
     * The event type, `FETCH_PENDING_MESSAGES`.
     */
    @Override
    public EventType getEventType() {
        return EventType.FETCH_PENDING_MESSAGES;
    }
}
