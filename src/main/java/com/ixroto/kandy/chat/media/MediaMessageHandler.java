/*
 * Handles a message whose media item is a file-like type by pre-setting local file paths on its
 * FileItem, starting the downloads and choosing when the listener hears about the message. IMAGE,
 * CONTACT and VIDEO also get a thumbnail download, and delivery waits for it. Other types are
 * delivered at once while the media download runs.
 */
package com.ixroto.kandy.chat.media;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media2.ChatMessage;
import com.ixroto.kandy.chat.media2.FileItem;
import com.ixroto.kandy.call.push.ChatMessageSender;

import java.io.File;

public class MediaMessageHandler extends DefaultMessageHandler {

    private static final String TAG = MediaMessageHandler.class.getSimpleName();

    /**
     * The caller must pass a message whose media item is non-null and a FileItem;
     * DefaultMessageHandler checks for null before delegating.
     */
    @Override
    public void handleMessage(ChatMessage message, KandyChatServiceNotificationListener listener) {

        // images, contacts and videos come with a thumbnail
        KandyMessageMediaItemType mediaItemType = message.getMediaItem().getMediaItemType();
        // True only for IMAGE, CONTACT and VIDEO. FILE, AUDIO and UNKNOWN skip the thumbnail.
        boolean thumbnailReuired = KandyMessageMediaItemType.IMAGE.equals(mediaItemType)
                | KandyMessageMediaItemType.CONTACT.equals(mediaItemType)
                | KandyMessageMediaItemType.VIDEO.equals(mediaItemType);

        if (thumbnailReuired){
            // download a thumbnail
            File file = ChatMessageSender.getInstance().getMediaFile(message, true);
            ((FileItem)message.getMediaItem()).setLocalThumbnailUri(Uri.fromFile(file));
            downloadThumbnail(message,Kandy.getServices().getChatService().getSettings().getAutoDownloadThumbnailSize(),listener);
        }
        File file = ChatMessageSender.getInstance().getMediaFile(message, false);
        ((FileItem)message.getMediaItem()).setLocalDataUri(Uri.fromFile(file));
        KandyLog.d(TAG, "handleKandyMessage: "+message.getUUID().toString());
        // The media download starts for every type without waiting for the thumbnail. Its result
        // reaches the listener through the auto-download callbacks.
        autoDownloadMedia(message,listener);
        if (!thumbnailReuired && listener!=null){
            // if image don't call notify, it will be call when result arrived
            listener.onChatReceived(message, message.getRecipient().getType());
        }
    }
}
