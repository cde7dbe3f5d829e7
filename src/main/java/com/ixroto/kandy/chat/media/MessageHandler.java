/*
 * Single-method contract: take one incoming chat message and pass the result to the given
 * notification listener.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.chat.media2.ChatMessage;

/**
 * Handles an incoming chat message and reports it to the chat notification listener.
 */
public interface MessageHandler {

    public void handleMessage(ChatMessage message, KandyChatServiceNotificationListener listener);
}
