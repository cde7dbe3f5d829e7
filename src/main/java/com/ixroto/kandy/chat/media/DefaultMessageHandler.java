/*
 * Routes each incoming chat message by the type of its media item, and provides the download
 * helpers that media handling builds on. A message with no media item is logged and dropped. The
 * listed media types go to MediaMessageHandler, and any other type goes straight to the listener.
 * The two protected helpers ask the chat service for a download and write the result into the
 * message's FileItem from the callbacks. Callers must therefore pass a message whose media item is
 * a FileItem.
 */
package com.ixroto.kandy.chat.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.chat.media2.ChatMessage;
import com.ixroto.kandy.chat.media2.FileItem;

public class DefaultMessageHandler implements MessageHandler {

    private static final String TAG =  DefaultMessageHandler.class.getSimpleName();

    @Override
    public void handleMessage(ChatMessage message, KandyChatServiceNotificationListener listener) {
        KandyLog.d(TAG, "handleKandyMessage: message: "+message);
        IKandyMediaItem mediaItem = message.getMediaItem();
        // The listener is never called in this branch, so a message without a media item is not
        // delivered.
        if (mediaItem == null) {
            KandyLog.e(TAG, "handleKandyMessage: media item is null ");
            // The toast is shown only when the log level is exactly 5; otherwise the error is only
            // logged.
            if (Kandy.getKandyLog().getLogLevel()== 5) {
                // The toast is posted to a handler on the main looper, so it can be raised from
                // whatever thread calls handleMessage.
                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                    Toast.makeText(Kandy.getApplicationContext(), "WRONG message format recieved", Toast.LENGTH_LONG).show(); }
                });
            }
        } else {
            // The six listed types share one path, and any other media item type falls to the
            // default branch.
            switch (mediaItem.getMediaItemType()) {
                case FILE:
                case VIDEO:
                case IMAGE:
                case CONTACT:
                case AUDIO:
                case UNKNOWN:
                    // A fresh MediaMessageHandler is built for each message. It extends this class
                    // and reuses downloadThumbnail and autoDownloadMedia.
                    new MediaMessageHandler().handleMessage(message, listener);
                    break;
                default:
                    listener.onChatReceived(message, message.getRecipient().getType());
                    break;
            }
        }
    }

    /**
     * The listener gets onChatReceived after either outcome, so a thumbnail-bearing message is
     * delivered only once the download ends. The casts in the callbacks need the media item to be
     * a FileItem.
     */
    protected void downloadThumbnail(final ChatMessage message, KandyThumbnailSize size, final KandyChatServiceNotificationListener listener)
    {
        KandyCore.getInstance().getModules().getChatService()
                .downloadThumbnail(message, size, new KandyResponseProgressListener() {
                    @Override
                    public void onProgressUpdate(IKandyTransferProgress progress) {
                        KandyLog.d(TAG, "onProgressUpdate: progress: "+progress);
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        String s = ("Failed to downlaod image thumnbnail with error: " + err);
                        KandyLog.e(TAG, "onRequestFailed: " + s);
                        ((FileItem)(message.getMediaItem())).setLocalThumbnailUri(null);
                        if (listener != null) {
                            listener.onChatReceived(message, message.getRecipient().getType());
                        }
                    }

                    @Override
                    public void onRequestSucceded(final Uri fileUri) {
                        KandyLog.d(TAG, "onRequestSucceded: fileUri: "+fileUri);
                        ((FileItem)(message.getMediaItem())).setLocalThumbnailUri(fileUri);
                        if (listener != null) {
                            listener.onChatReceived(message, message.getRecipient().getType());
                        }
                    }
                });
    }


    /**
     * Unlike downloadThumbnail, progress and outcome are reported through the auto-download
     * callbacks, never onChatReceived. The cast to FileItem happens here, before the download
     * starts.
     */
    protected void autoDownloadMedia(final ChatMessage message, final KandyChatServiceNotificationListener listener)
    {
        final FileItem fileItem = (FileItem) message.getMediaItem();
        KandyResponseProgressListener mdeiaFileDownloadProgressListener = new KandyResponseProgressListener() {
            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Downloaded " + progress + "% for message with uuid: "+message.getUUID().toString());
                // Stores the progress on the file item so that the failure and success callbacks
                // can set a final state on it. Progress objects must be TransferProgress instances
                // for this cast.
                fileItem.setTransferProgress((TransferProgress)progress);
                if (listener != null) {
                    listener.onChatMediaAutoDownloadProgress(message, progress);
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Download failed for message with uuid: "+message.getUUID().toString());

                String s = "Failed to downlaod image thumnbnail with error: " + err;
                // Sets FAILED on the TransferProgress the file item holds, which is the one stored
                // by the last onProgressUpdate.
                fileItem.getTransferProgress().setState(KandyTransferState.FAILED);
                if (listener != null) {
                    // The failure is reported with the fixed code 20000 and a built message, not
                    // with the responseCode received.
                    listener.onChatMediaAutoDownloadFailed(message,20000,s);
                }
            }

            @Override
            public void onRequestSucceded(final Uri fileUri) {
                KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Download succeed for message with uuid: "+message.getUUID().toString());
                ((FileItem) (message.getMediaItem())).setLocalDataUri(fileUri);
                fileItem.getTransferProgress().setState(KandyTransferState.COMLETED);
                if (listener != null) {
                    listener.onChatMediaAutoDownloadSucceded(message, fileUri);
                }
            }
        };
        KandyCore.getInstance().getModules().getChatService()
                .downloadMedia(message, false, mdeiaFileDownloadProgressListener);
    }

}
