/*
 * Common contract for chat events: a JSON-serializable item, identified by UUID and session, that
 * can acknowledge its own receipt through a response listener.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.chat.media.EventType;
import com.ixroto.kandy.chat.media.JsonSerializable;

import java.util.UUID;

public interface IKandyEvent extends JsonSerializable {
	
    public EventType getEventType();
    public String getSessionId();
    public long getTimestamp();
    /**
     * KandySMSMessage overrides this to always return false.
     */
    public boolean isHistoryEvent();
    public void markAsReceived(KandyResponseListener responseListener);
    public UUID getUUID();
}
