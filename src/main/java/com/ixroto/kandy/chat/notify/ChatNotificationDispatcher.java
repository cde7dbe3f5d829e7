package com.ixroto.kandy.chat.notify;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.chat.api.ChatService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Chat notification dispatcher implementing the KandyChatServiceNotificationListener.
 * It stores the notification listeners.
 *
 */
public abstract class ChatNotificationDispatcher
                                          implements KandyChatServiceNotificationListener,
                                          ChatService {
    /** The listeners. */
    protected Set<KandyChatServiceNotificationListener> listeners;

    /**
     * Chat notification dispatcher - constructor.
     */
    public ChatNotificationDispatcher() {
        super();
    }

    /**
     * Adds a notification listener.
     *
     * @param listener the listener
     */
    @Override
    public void addNotificationListener(KandyChatServiceNotificationListener listener) {
        // The set is created on the first add; until then, removal and dispatch do nothing.
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<KandyChatServiceNotificationListener>();
        }
        // The set ignores a listener already present, so each listener is called once per event,
        // in the order of registration. A null listener would be stored and make every dispatch throw
        // NullPointerException.
        listeners.add(listener);

    }

    /*
     * @see com.ixroto.kandy.chat.api.ChatService#removeNotificationListener(com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener)
     */
    @Override
    public void removeNotificationListener(KandyChatServiceNotificationListener listener) {
        if (listeners != null) {
            // Removing a listener that was never added has no effect.
            listeners.remove(listener);
        }
    }

    /*
     * @see com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatDelivered(com.ixroto.kandy.api.services.chats.KandyDeliveryAck)
     */
    @Override
    public void onChatDelivered(KandyDeliveryAck data) {
        if (listeners != null) {
            // Callbacks may add or remove listeners; the loop goes over the set as it was when it
            // started. An exception from one listener stops delivery to the rest.
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatDelivered(data);
            }
        }
    }

    /*
     * @see com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadFailed(com.ixroto.kandy.api.services.chats.IKandyMessage, int, java.lang.String)
     */
    @Override
    public void onChatMediaAutoDownloadFailed(IKandyMessage message, int kandyCode, String userInfo) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatMediaAutoDownloadFailed(message, kandyCode, userInfo);
            }
        }

    }

    /*
     * @see com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadProgress(com.ixroto.kandy.api.services.chats.IKandyMessage, com.ixroto.kandy.api.services.chats.IKandyTransferProgress)
     */
    @Override
    public void onChatMediaAutoDownloadProgress(IKandyMessage message,
            IKandyTransferProgress kandyTransferProgress) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatMediaAutoDownloadProgress(message, kandyTransferProgress);
            }
        }

    }

    /*
     * @see com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadSucceded(com.ixroto.kandy.api.services.chats.IKandyMessage, android.net.Uri)
     */
    @Override
    public void onChatMediaAutoDownloadSucceded(IKandyMessage messageInfo, Uri mediaUri) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatMediaAutoDownloadSucceded(messageInfo, mediaUri);
            }
        }

    }

    /*
     * @see com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatReceived(com.ixroto.kandy.api.services.chats.IKandyMessage, com.ixroto.kandy.api.services.calls.KandyRecordType)
     */
    @Override
    public void onChatReceived(IKandyMessage messageInfo, KandyRecordType recordType) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatReceived(messageInfo, recordType);
            }
        }

    }


}
