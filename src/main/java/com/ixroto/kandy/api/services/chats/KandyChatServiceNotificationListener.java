package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * Callbacks for received chats, delivery acknowledgements, and automatic media download progress,
 * success and failure.
 */
public interface KandyChatServiceNotificationListener {

	/**
	 * groupMessageType is a KandyRecordType, CONTACT or GROUP.
	 */
	public void onChatReceived(IKandyMessage chatMessage, KandyRecordType groupMessageType);

    /**
     * Receives a KandyDeliveryAck.
     */
    public void onChatDelivered(KandyDeliveryAck deliveryAck);

    /**
     * @param chatMessage containing details about the chat message and it's download progress.
     */
    public void onChatMediaAutoDownloadProgress(IKandyMessage chatMessage, IKandyTransferProgress progress);

    /**
     * @param chatMessage containing details about the chat message.
     * @param chatMediaPath A URI pointing to the location of the successfully downloaded media.
     */
    public void onChatMediaAutoDownloadSucceded(IKandyMessage chatMessage, Uri chatMediaPath);

    /**
     * @param chatMessage containing details about the chat message.
     * @param errorCode code of the download failure.
     * @param errorMessage description of the download failure.
     */
    void onChatMediaAutoDownloadFailed(IKandyMessage chatMessage, int errorCode, String errorMessage);
}
