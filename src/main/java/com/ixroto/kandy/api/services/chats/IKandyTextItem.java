package com.ixroto.kandy.api.services.chats;

/**
 * Plain text content.
 */
public interface IKandyTextItem extends IKandyMediaItem {
}
