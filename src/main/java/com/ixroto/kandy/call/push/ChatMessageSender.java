/*
 * Sends chat and SMS messages to the Kandy REST host and runs media downloads, thumbnail fetches
 * and cancellations through the shared MediaTransferManager. It also routes incoming chat messages
 * by type. sendMessage validates the token, device ID, message, recipient and media item, then
 * takes one of two paths. Transferable media is uploaded first and the message is posted only
 * after the upload succeeds; other messages are posted directly. Group recipients use the
 * chat-group path and all others the device messages path, and every post goes through
 * postRequest. A single lazily created instance holds the chat settings, the incoming-message
 * handler and the transfer manager.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.DefaultMessageHandler;
import com.ixroto.kandy.chat.media.JsonSerializable;
import com.ixroto.kandy.chat.notify.ChatNotificationDispatcher;
import com.ixroto.kandy.chat.media2.BaseMediaItem;
import com.ixroto.kandy.chat.media2.ChatMessage;
import com.ixroto.kandy.chat.media2.FileItem;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.c.c.media.MediaTransferManager;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

import java.io.File;

/**
 * Process messages for messaging feature Handle event call backs
 */
public class ChatMessageSender extends ChatNotificationDispatcher {

    private static final String TAG = ChatMessageSender.class.getSimpleName();
    /**
     * Lazily created singleton guarded by the synchronized getInstance.
     */
    private static ChatMessageSender instance = null;

    /**
     * Created once in the constructor. getSettings and getChatSettings return this same object,
     * and getMediaFile reads its download path builder.
     */
    private KandyChatSettings settings;

    /**
     * Receives incoming CHAT messages from handleIncoming, with this sender passed back to it.
     */
    private DefaultMessageHandler chatReceiver;

    /**
     * The MediaTransferManager singleton, which performs every upload, download, thumbnail fetch
     * and cancellation made here.
     */
    private MediaService transferManager;

    /**
     * Retrieve a reference of ChatMessageSender
     *
     * @return instance
     */
    public synchronized static ChatMessageSender getInstance() {
        if (instance == null)
            instance = new ChatMessageSender();

        return instance;
    }

    /**
     * instantiate objects
     */
    private ChatMessageSender() {
        KandyLog.d(TAG, "initialize " + TAG);
        this.settings = new KandyChatSettings();
        this.chatReceiver = new DefaultMessageHandler();
        this.transferManager = MediaTransferManager.getInstance();
    }

    /**
     * Returns the current chat settings
     *
     * @return {@link com.ixroto.kandy.api.services.chats.KandyChatSettings}
     */
    @Override
    public KandyChatSettings getSettings() {
        return this.settings;
    }

    /** Same as getSettings, under the name the transfer manager calls. */
    public KandyChatSettings getChatSettings() {
        return getSettings();
    }

    /**
     * Builds the local file path from sender, recipient and media item. The item is cast to
     * FileItem, so the message must carry a file media item or a ClassCastException is thrown.
     */
    public File getMediaFile(ChatMessage chatMessage, boolean isBackgroundMode) {
        return this.settings
                .getDownloadMediaPathBuilder()
                .downloadAbsolutPath(chatMessage.getSender(), chatMessage.getRecipient(), (FileItem) chatMessage.getMediaItem(), isBackgroundMode);
    }

    /**
     * Download thumbnail
     *
     * @param mediaItem        media item
     * @param size             of thumbnail
     * @param progressListener listener for download progress
     */
    @Override
    public void downloadThumbnail(IKandyMessage mediaItem, KandyThumbnailSize size, KandyResponseProgressListener progressListener) {
        transferManager.downloadThumbnail(mediaItem, size, progressListener);
    }

    @Override
    public void cancelMediaTransfer(IKandyMessage kandyMessage, KandyResponseCancelListener listener) {
        transferManager.cancelTransfer(kandyMessage, listener);
    }

    @Override
    public void downloadMedia(IKandyMessage kandyMessage, boolean isBackgroundMode,
                              KandyResponseProgressListener progressListener) {
        this.transferManager.downloadFile(kandyMessage, isBackgroundMode, progressListener);
    }

    /**
     * Send message to recipient using REST API by posting content to server
     * and uploading media items if needed
     *
     * @param kandyChatMessage message
     * @param listener         callback for upload progress and success/failure request
     */
    @Override
    public void sendMessage(final KandyChatMessage kandyChatMessage, final KandyResponseListener listener) {
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        String device_id = KandyCore.getInstance().getRegistry().getSession().getKandyDeviceId();
        if (device_id == null) {
            KandyLog.e(TAG, "sendMessage:  invalid device ID");
            if (listener != null)
                listener.onRequestFailed(501, "invalid device ID");
            return;
        }

        // The parameters are built before the message checks. The upload callback captures them
        // and posts with them once the upload finishes.
        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        params.add("device_id", device_id);

        // The check order fixes the reported code. A null token gives 510 and a missing device ID
        // gives 501, even when the message is also null.
        if (kandyChatMessage == null) {
            KandyLog.e(TAG, "sendMessage:  Invalid message item");
            if (listener != null)
                listener.onRequestFailed(511, "Invalid message item");
            return;
        }

        if (kandyChatMessage.getRecipient() == null) {
            if (listener != null)
                listener.onRequestFailed(511, "Invalid recipient");
            return;
        }

        // Cast to BaseMediaItem to reach isTransferable and isTooLarge. The media item must
        // therefore be a BaseMediaItem or null.
        final BaseMediaItem mediaItemData = (BaseMediaItem) kandyChatMessage.getMediaItem();

        // A null media item is reported with 511. No later branch runs, so nothing is sent.
        if (mediaItemData == null) {
            KandyLog.e(TAG, "sendMessage:  Invalid message data item");
            if (listener != null)
                listener.onRequestFailed(511, "Invalid message item data");
        } else if (requiresUpload(mediaItemData)) {
            KandyLog.d(TAG, "sendMessage:  upload media before sending");

            this.transferManager.uploadFile(kandyChatMessage, new KandyUploadProgressListener() {
                @Override
                public void onProgressUpdate(IKandyTransferProgress transferProgress) {
                    // Progress only reaches callers whose listener also implements
                    // KandyUploadProgressListener. Other listeners get just the final result.
                    if (listener != null && listener instanceof KandyUploadProgressListener)
                        ((KandyUploadProgressListener) listener)
                                .onProgressUpdate(transferProgress);
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    if (listener != null)
                        listener.onRequestFailed(responseCode, err);
                }

                @Override
                public void onRequestSucceded() {
                    String url;
                    // The recipient type is read again when the upload completes. GROUP selects
                    // the chat-group path and any other type the device messages path, the same
                    // rule as the direct path.
                    if (KandyRecordType.GROUP.equals(kandyChatMessage.getRecipient().getType())) {
                        url = getGroupMessagesUrl();
                    } else {
                        url = getMessagesUrl();
                    }
                    postRequest(getHostUrl(), url, params, kandyChatMessage, listener);
                }
            });
        } else {
            // The size check applies only on this non-upload path. An item that reports isTooLarge
            // fails with MEDIA_MAX_SIZE_EXCEEDED and nothing is posted.
            if (mediaItemData.isTooLarge()) {
                if (listener != null)
                    listener.onRequestFailed(KandyErrorCodes.MEDIA_MAX_SIZE_EXCEEDED, "Media max size exceeded");
                return;
            }

            KandyLog.d(TAG, "sendMessage:  send without uploading media");
            String url = "";
            if (KandyRecordType.GROUP.equals(kandyChatMessage.getRecipient().getType())) {
                url = getGroupMessagesUrl();
            } else {
                url = getMessagesUrl();
            }
            postRequest(getHostUrl(), url, params, kandyChatMessage, listener);
        }
    }

    /**
     * Post sms message by REST API call
     *
     * @param kandySMSMessage kandy SMS message with sender and receiver
     * @param listener        response handler
     */
    @Override
    public void sendSms(KandySMSMessage kandySMSMessage, final KandyResponseListener listener) {
        // Validation order differs from sendMessage. The message and its TEXT type are checked
        // before the token and device ID, so a non-text SMS fails with
        // ERROR_INVALID_SMS_NATIVE_FORMAT even when logged out.
        if (kandySMSMessage == null) {
            KandyLog.e(TAG, "sendSMS:  Invalid message item");
            if (listener != null)
                listener.onRequestFailed(511, "Invalid message item");
            return;
        }

        // getMediaItem is dereferenced directly, so an SMS must carry a media item.
        if (!kandySMSMessage.getMediaItem().getMediaItemType().equals(KandyMessageMediaItemType.TEXT)) {
            if (listener != null)
                listener.onRequestFailed(KandyErrorCodes.ERROR_INVALID_SMS_NATIVE_FORMAT, "Invalid SMS format, only text message available");
            KandyLog.w(TAG, "sendSMS: Invalid SMS format, only text message available");
            return;
        }

        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendSMS:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        String device_id = KandyCore.getInstance().getRegistry().getSession().getKandyDeviceId();
        if (device_id == null) {
            KandyLog.e(TAG, "sendSMS:  invalid device ID");
            if (listener != null)
                listener.onRequestFailed(501, "invalid device ID");
            return;
        }

        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        params.add("device_id", device_id);

        // The destination is checked last, after the parameters are built. A null destination
        // fails with 511 and nothing is posted.
        if (kandySMSMessage.getDestination() == null) {
            if (listener != null)
                listener.onRequestFailed(511, "Invalid recipient");
            return;
        }
        KandyLog.d(TAG, "sendSMS:  send without uploading media");
        // SMS always goes to the smss path as a plain post, with no upload step.
        postRequest(getHostUrl(), getSmsUrl(), params, kandySMSMessage, listener);
    }

    /**
     * Transferability alone selects the upload path, and size plays no part in the choice.
     */
    private boolean requiresUpload(BaseMediaItem mediaItemData) {
        return (mediaItemData.isTransferable());
    }

    /**
     * Send a POST REST API request
     *
     * @param hostUrl url
     * @param url     rest api url
     * @param params  parameters
     * @param body    body
     * @param l       callback for request progress
     */
    private void postRequest(String hostUrl, String url, QueryParams params, JsonSerializable body, KandyResponseListener l) {
        // The body is serialized with toJson at call time. The listener is wrapped in a
        // ResponseRequest for the HTTP result.
        HttpExecutor.post(hostUrl, url, params, body.toJson(), new ResponseRequest(l));
    }

    private String getSmsUrl() {
        return KandyBuildConfig.version + "/devices/smss";
    }

    private String getMessagesUrl() {
        return KandyBuildConfig.version + "/devices/messages";
    }

    private String getGroupMessagesUrl() {
        return KandyBuildConfig.version + "/users/chatgroups/chatgroup/messages";
    }

    /**
     * Handle incoming chat message
     */
    public void handleIncoming(final ChatMessage chatMessage) {
        // A null message type would throw in this switch, so every incoming message must carry
        // one.
        switch (chatMessage.getMessageType()) {
            // CHAT messages go to DefaultMessageHandler with this sender passed in. SMS messages
            // are dropped, and every other type is reported through onChatReceived with the
            // recipient's record type.
            case CHAT:
                chatReceiver.handleMessage(chatMessage, this);
                break;
            case SMS:
                // SMS messages are not handled here
                break;
            default:
                this.onChatReceived(chatMessage, chatMessage.getRecipient().getType());
        }
    }

    /**
     * Get host url for REST API requests
     */
    public String getHostUrl() {
        // Reads the same AnalyticsManager host as ChatEventHandler does, on every call.
        return AnalyticsManager.getInstance().getKandyHostURL();
    }
}
