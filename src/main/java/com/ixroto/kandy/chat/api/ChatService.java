package com.ixroto.kandy.chat.api;

import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

/**
 * Chat service operations.
 */
public interface ChatService {

    /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     *
     * Sending Messages
     * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    /**
     * Sends a chat message.
     *
     * @param data the data
     * @param listener the listener in which you will get the result
     */
    void sendMessage(KandyChatMessage data, KandyResponseListener listener);
    
    /**
     * Sends an SMS message.
     *
     * @param data the data
     * @param listener the listener in which you will get the result
     */
    void sendSms(final KandySMSMessage data, KandyResponseListener listener);
    /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     *
     * Generic Notifications
     * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    /**
     * Adds a chat notification listener.
     * 
     * @param listener The listener.
     */
    void addNotificationListener(KandyChatServiceNotificationListener listener);
    /**
     * Removes the notification listener.
     * 
     * @param listener The listener.
     */
    void removeNotificationListener(KandyChatServiceNotificationListener listener);


    /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    *
    * Settings
    * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    */
    
    /**
     * Gets the chat settings.
     *
     * @return the chat settings
     */
    public KandyChatSettings getSettings();
    
    /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     *
     * Managing Media
     * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    /**
     * Download the thumbnail of media.
     *
     * @param messageInformation the message
     * @param size The thumbnail size desired.
     * @param listener the listener
     */
    public void downloadThumbnail(IKandyMessage messageInformation, KandyThumbnailSize size,
            KandyResponseProgressListener listener);
    
    /**
     * Download media.
     *
     * @param messageInformation the message
     * @param isThumbnail Whether the content to be downloaded is a thumbnail.
     * @param listener the listener
     */
    public void downloadMedia(IKandyMessage messageInformation,
            boolean isThumbnail, KandyResponseProgressListener listener);


    /**
     * Cancel a media transfer.
     *
     * @param messageInformation the message
     * @param listener the listener
     */
    public void cancelMediaTransfer(final IKandyMessage messageInformation,
            KandyResponseCancelListener listener);
}
