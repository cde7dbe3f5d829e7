package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.IKandyPullEvents;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.ArrayList;

/**
 * Chat and SMS sending, receipt marking, media download and cancellation, and settings. It also
 * carries the IKandyPullEvents contract. Listeners added through registerNotificationListener
 * receive KandyChatServiceNotificationListener callbacks until they are unregistered.
 */
public interface IKandyChatService extends IKandyPullEvents {


    /**
     * Registers a listener for notifications
     *
     * @param listener
     *            The notification listener object
     */
	public void registerNotificationListener(KandyChatServiceNotificationListener listener);

    /**
     * Removes a notification listener previously registered
     *
     * @param listener
     *            The notification listener object
     */
	public void unregisterNotificationListener(KandyChatServiceNotificationListener listener);

	/**
	 * There is no return value; success or failure of sending the KandyChatMessage arrives through
	 * completionCallback.
	 */
	public void sendChat(KandyChatMessage message, final KandyResponseListener completionCallback);
	/**
	 * SMS counterpart of sendChat. The message carries a plain destination string and a title
	 * instead of a KandyRecord user. The outcome arrives through completionCallback.
	 */
	public void sendSMS(KandySMSMessage message, final KandyResponseListener completionCallback);
    /**
     * Mark event as received.
     *
     * @deprecated use markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener completionCallback) instead
     *
     * @param event
     *            The event to mark as received
     * @param completionCallback
     *            Will be called on finish
     */
    @Deprecated
    public void markAsReceived(final IKandyEvent event, final KandyResponseListener completionCallback);


    /**
     * Mark events as received.
     *
     * @param events
     *            The array of events to mark as received
     * @param completionCallback
     *            Will be called on finish
     */
    public void markAsReceived(final ArrayList<IKandyEvent> events, final KandyResponseListener completionCallback);

    /**
     * Save message media to device storage and return path
     * 
     * 
     * @param messageMedia
     *            The message object which media need to be downloaded
     * @param completionCallback
     *            The callback that will provide the path to the media.
     */
    public void downloadMedia(IKandyMessage messageMedia, KandyResponseProgressListener completionCallback);


    /**
     * Save message media thumbnail to device storage and return path
     * 
     * 
     * @param messageMedia
     *            The message object which media need to be downloaded
     * @param size
     *            The thumbnail size to download
     * @param completionCallback
     *            The callback that will provide the path to the media.
     */
    public void downloadMediaThumbnail(IKandyMessage messageMedia, KandyThumbnailSize size, KandyResponseProgressListener completionCallback);
    
    
    /**
     * Cancel an outgoing media transfer
     * 
     * @param messageMedia
     * @param completionCallback
     */
    public void cancelMediaTransfer(IKandyMessage messageMedia, KandyResponseCancelListener completionCallback);
    
    /**
     * Returns settings related to chat service
     * @return Settings instance
     */
    public KandyChatSettings getSettings();
}
