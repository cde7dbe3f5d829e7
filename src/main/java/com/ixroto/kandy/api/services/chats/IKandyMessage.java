/*
 * An event that carries a media item between sender and recipient records, typed by
 * KandyMessageType and flagged incoming or outgoing.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public interface IKandyMessage extends IKandyEvent{
	public KandyMessageType getMessageType();
	public IKandyMediaItem getMediaItem();
    public KandyRecord getRecipient();
    public KandyRecord getSender();
    public boolean isIncoming();
}
