/*
 * Carries out media transfers for chat messages and file items: thumbnail downloads, file
 * downloads, file uploads and cancellation, all sent to the host URL read from settings. Each
 * message overload checks the message for null, casts its media item and hands off to the
 * file-item overload, which does the work. Requests carry a query holding the device id, an
 * optional content type and the item's server UUID. They go through HttpExecutor with a callback
 * that reports to the caller's listener. Uploads and file downloads are keyed by server UUID, so a
 * second transfer of one item is refused while the first is pending.
 */
package com.ixroto.kandy.c.c.media;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.chat.media2.FileItem;
import com.ixroto.kandy.response.DownloadCallback;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.UploadCallback;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.http.RequestExecutor;
import com.ixroto.kandy.call.push.ChatMessageSender;
import com.ixroto.kandy.network.NetworkMonitor;
import com.ixroto.kandy.storage.FileUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Implementation of the MediaService
 */
public class MediaTransferManager implements MediaService {

    // Class name used as tag
    private static final String TAG = MediaTransferManager.class.getSimpleName();

    /**
     * Path for file downloads, prefixed with the build's API version. It is public, unlike the
     * other paths, and UPLOAD_URL holds the same text, so uploads are sent to this same path.
     */
    public static final String CONTENT_URL = KandyBuildConfig.version + "/devices/content";

    /**
     * Path for thumbnail downloads; the query sent with it is the usual media query plus
     * thumbnail_size.
     */
    private static final String THUMBNAIL_URL = KandyBuildConfig.version + "/devices/content/thumbnail";

    /**
     * Same string as CONTENT_URL, kept as its own constant for the upload call.
     */
    private static final String UPLOAD_URL = KandyBuildConfig.version + "/devices/content";

    // MediaTransferManager class instance
    private static MediaTransferManager instance = null;

    /**
     * @brief Private constructor to allow singleton feature of the manager
     */
    private MediaTransferManager() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * @brief Builds the query for a media item identified by its UUID and media item type
     */
    private QueryParams createMediaQuery(UUID messageId, KandyMessageMediaItemType contentType) {

        // Get the device request path
        String mUrlDeviceRequest = RequestFactory.getRequestPath(RequestFactory.RequestType.USER);

        // Get the kandy device id
        String deviceId = KandyCore.getInstance().getRegistry().getUser().getKandyDeviceId();

        // Get query instance
        QueryParams mMediaQuery = RequestFactory.createQuery(mUrlDeviceRequest);

        // Add query parameters
        mMediaQuery.add("device_id", deviceId);
        // content_type is only sent when the item has a media type. The enum name is lower-cased
        // with Locale.US so the value does not depend on the device locale; a constant named
        // FOO_BAR would go out as foo_bar.
        if (contentType != null) { // Check that filter was set
            mMediaQuery.add("content_type", contentType.name().toLowerCase(Locale.US));
        }
        // messageId must not be null, since toString is called on it unconditionally; this is the
        // server UUID that identifies the content.
        mMediaQuery.add("content_uuid", messageId.toString());

        return mMediaQuery;
    }

    /**
     * Builds on createMediaQuery and appends thumbnail_size from the size's toString, so
     * thumbnailSize must be non-null as well.
     */
    private QueryParams createThumbnailQuery(UUID messageId, KandyMessageMediaItemType contentType, KandyThumbnailSize thumbnailSize) {

        QueryParams mMediaQuery = createMediaQuery(messageId, contentType);

        // Pass thumbnail parameters to request
        mMediaQuery.add("thumbnail_size", thumbnailSize.toString());

        return mMediaQuery;
    }


    /**
     * @brief Builds the query for a file identified by its UUID and mime type
     */
    private QueryParams createFileQuery(UUID messageId, String mediaMimyType) {

        // Get the device request path
        String mUrlDeviceRequest = RequestFactory.getRequestPath(RequestFactory.RequestType.USER);

        // Get the kandy device id
        String deviceId = KandyCore.getInstance().getRegistry().getUser().getKandyDeviceId();

        // Get query instance
        QueryParams mMediaQuery = RequestFactory.createQuery(mUrlDeviceRequest);

        // Add query parameters
        mMediaQuery.add("device_id", deviceId);
        // Same as createMediaQuery, except content_type comes from the MIME string instead of an
        // enum, lower-cased with Locale.US; for example image/JPEG is sent as image/jpeg.
        if (mediaMimyType != null) { // Check that filter was set
            mMediaQuery.add("content_type", mediaMimyType.toLowerCase(Locale.US));
        }
        mMediaQuery.add("content_uuid", messageId.toString());

        return mMediaQuery;
    }


    /**
     * @brief This function used to obtain the instance of MediaTransferManager
     * If the instance of the MediaTransferManager was not created, it is created
     * on call.
     * It uses singleton implementation
     *
     * @return Instance of the Singleton MediaTransferManager class
     */
    public synchronized static MediaTransferManager getInstance() {

        // Condition to prevent objects duplications
        if (instance == null) {

            // Create instance of MediaTransferManager
            instance = new MediaTransferManager();
        }
        // Return instance of MediaTransferManager
        return instance;
    }

    /**
     * Downloads the thumbnail into the item's thumbnail location, or into its data location when
     * the item has no thumbnail URI. A null item is reported as ERROR_ILLEGAL_ARGUMENT; a null
     * listener only skips that report.
     */
    @Override
    public void downloadThumbnail(IKandyFileItem fileItem,
                                                    KandyThumbnailSize thumbnailSize,
                                                    final KandyResponseProgressListener listener) {


        // Check invalid parameters
        if (fileItem == null) {

            KandyLog.w(TAG, "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: KandyMessage parameter is null");
            }

        } else {

            // Create Downloads dir
            Uri localUri = fileItem.getLocalThumbnailUri();
            // Falls back to the full data URI so the thumbnail still has a destination when no
            // separate thumbnail URI is set.
            if (localUri == null) {
                localUri = fileItem.getLocalDataUri();
            }
            File destinationFile = FileUtils.getInstance().toFile(localUri);
            // Creates the directories on the destination's path before the request, so the
            // download callback has a place to write destinationFile.
            FileUtils.getInstance().makeDirsInPath(destinationFile);

            // Make query
            QueryParams mMediaQuery = createThumbnailQuery(fileItem.getServerUUID(),
                                                           fileItem.getMediaItemType(),
                                                           thumbnailSize);
            KandyLog.d(TAG, "downloadKandyFileThumbnail() - HttpGetQuery: " + mMediaQuery.encode());

            // Execute request
            DownloadCallback callback = new DownloadCallback(listener, destinationFile);
            // Sent with HttpExecutor.get and no UUID key, unlike downloadFile, and no
            // pending-transfer check is made before it.
            HttpExecutor.get(getHostUrl(), THUMBNAIL_URL, mMediaQuery, null, callback);
        }

    }


    /**
     * A null item is reported as ERROR_ILLEGAL_ARGUMENT; otherwise the outcome, including any
     * report to the listener, is left to HttpExecutor.cancel.
     */
    @Override
    public void cancelTransfer(IKandyFileItem fileItem,
                                                 final KandyResponseCancelListener listener) {

        // Check invalid parameters
        if (fileItem == null) {
            KandyLog.w(TAG, "cancelMediaTransfer: 60001 Invalid argument: IKandyFileItem parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: IKandyFileItem parameter is null");
            }
        } else {
            // Cancels by server UUID, the same key that upload and download register requests
            // under.
            HttpExecutor.cancel(fileItem.getServerUUID(), listener);
        }

    }


    /**
     * Checks run in order: null item, size limit, missing local file path, then a transfer already
     * pending under the same server UUID. Each failure is reported once through the listener and
     * stops the upload. The item must be a FileItem, as it is cast without a type check.
     */
    @Override
    public void uploadFile(final IKandyFileItem fileItem,
                                                 final KandyUploadProgressListener listener) {

        if (fileItem == null) {
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument");
            }
        } else {
            final FileItem mediaItem = (FileItem) fileItem;

            // The size check comes before the path check, so an oversized item reports
            // MEDIA_MAX_SIZE_EXCEEDED even when its path is also missing.
            if (mediaItem.isTooLarge()) {
                if (listener != null) {
                    listener.onRequestFailed(KandyErrorCodes.MEDIA_MAX_SIZE_EXCEEDED, "Media max size exceeded");
                }
            } else if (mediaItem.getLocalDataUri() == null ||
                       mediaItem.getLocalDataUri().getPath() == null) {
                // A null URI, or one without a path, cannot be turned into the File sent below, so
                // it is rejected as an illegal argument.
                if (listener != null) {
                    listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument");
                }
            } else {

                // Check whether a transfer of this media item is already pending
                UUID mediaMessageId = mediaItem.getServerUUID();
                // A pending request under this UUID may be an upload or a download of the same
                // item, since downloadFile registers under the same key; either way the new upload
                // is refused with MESSAGE_ALREADY_TRANSFERING.
                if (RequestExecutor.getInstance().isPending(mediaMessageId)) {
                    if(listener != null) {
                        listener.onRequestFailed(KandyErrorCodes.MESSAGE_ALREADY_TRANSFERING, "The message already uploading");
                    }
                    KandyLog.d(TAG, "downloadKandyFile: isAlreadyDownloading(): " + mediaMessageId.toString());
                } else {
                    // Make query to upload file
                    QueryParams mMediaQuery = createFileQuery(mediaItem.getServerUUID(),
                                                                  mediaItem.getMimeType());
                    // Wraps the caller's listener so the item's own progress stays in step: each
                    // progress object is stored on the item, and failure or success sets the
                    // item's state to FAILED or COMLETED before the caller is told.
                    UploadCallback callback = new UploadCallback(new KandyUploadProgressListener() {
                        @Override
                        public void onProgressUpdate(IKandyTransferProgress progress) {
                            ((FileItem) fileItem).setTransferProgress((TransferProgress) progress);
                            if(listener != null) {
                                listener.onProgressUpdate(progress);
                            }
                        }
    
                        @Override
                        public void onRequestFailed(int responseCode, String responseData) {
                            mediaItem.getTransferProgress().setState(KandyTransferState.FAILED);
                            if(listener != null) {
                                listener.onRequestFailed(responseCode, responseData);
                            }
                        }
    
                        @Override
                        public void onRequestSucceded() {
                            mediaItem.getTransferProgress().setState(KandyTransferState.COMLETED);
                            if(listener != null) {
                                listener.onRequestSucceded();
                            }
                        }
                    });
                    // Registers the upload under mediaMessageId, so later isPending checks and
                    // cancelTransfer find it; the file is read from the local data URI's path
                    // checked above.
                    HttpExecutor.upload(mediaMessageId, getHostUrl(), UPLOAD_URL, mMediaQuery, null, new File(mediaItem.getLocalDataUri().getPath()), callback);
                }
            }
        }
    }


    /**
     * Checks run in order: null item, then the download policy unless force is set, then a
     * transfer already pending under the same UUID. Only after all three pass is the destination
     * directory created and the request sent. Unlike uploadFile, the wrapper copies only the
     * reported state onto the item and passes failure and success through unchanged.
     */
    @Override
    public void downloadFile(final IKandyFileItem fileItem,
                                                   boolean force,
                                                   final KandyResponseProgressListener listener) {


        // Check for null parameters
        if (fileItem == null) {

            KandyLog.w(TAG, "downloadKandyFile: 60001 Invalid argument: IKandyFileItem parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: IKandyFileItem parameter is null");
            }

        } else if (!force && !isAutoDownloadAllowed()) {
            // With force false the download goes ahead only when isAutoDownloadAllowed finds the
            // current connection matches the configured policy; with force true this check is
            // skipped entirely.
            if(listener != null) {
                listener.onRequestFailed(KandyErrorCodes.VALIDATION_DOWNLAOD_POLICY_FAILED, "Failed to downlaod media with error: Your download policy isn't allow. see KandyChatSettings.java for more details ");
            }
        } else {

            // Check whether a transfer of this media item is already pending
            UUID mediaMessageId = ((FileItem) fileItem).getServerUUID();
            // Same UUID guard as uploadFile: a pending upload or download of this item makes the
            // call fail with MESSAGE_ALREADY_TRANSFERING.
            if (RequestExecutor.getInstance().isPending(mediaMessageId)) {
                if(listener != null) {
                    listener.onRequestFailed(KandyErrorCodes.MESSAGE_ALREADY_TRANSFERING, "The message already downloading");
                }
                KandyLog.d(TAG, "downloadKandyFile: isAlreadyDownloading(): " + mediaMessageId.toString());
            } else {

                // Create Downloads dir
                Uri localUri = fileItem.getLocalDataUri();
                // Unlike the thumbnail download there is no fallback here; the file is always
                // written to the item's data URI.
                File destinationFile = FileUtils.getInstance().toFile(localUri);
                FileUtils.getInstance().makeDirsInPath(destinationFile);

                // Make query
                QueryParams mMediaQuery = createMediaQuery(mediaMessageId,
                                                           fileItem.getMediaItemType());
                KandyLog.i(TAG, "downloadKandyFile() - HttpGetQuery: " + mMediaQuery.encode());

                // Execute request
                DownloadCallback callback = new DownloadCallback(new KandyResponseProgressListener() {
                    @Override
                    public void onRequestFailed(int responseCode, String responseData) {
                        if(listener != null) {
                            listener.onRequestFailed(responseCode, responseData);
                        }
                    }

                    @Override
                    public void onProgressUpdate(IKandyTransferProgress progress) {
                        // Copies only the state onto the item's existing progress object, not the
                        // whole progress object as uploadFile does.
                        fileItem.getTransferProgress().setState(progress.getState());
                        if(listener != null) {
                            listener.onProgressUpdate(progress);
                        }
                    }

                    @Override
                    public void onRequestSucceded(Uri resultUri) {
                        if(listener != null) {
                            listener.onRequestSucceded(resultUri);
                        }
                    }
                }, destinationFile);

                // download takes the UUID, so the request counts for isPending and can be
                // cancelled.
                HttpExecutor.download(mediaMessageId, getHostUrl(), CONTENT_URL, mMediaQuery, null, callback);
            }
        }

    }

    /**
     * A null message fails with ERROR_ILLEGAL_ARGUMENT. Otherwise its media item is cast to
     * IKandyFileItem and the file-item overload runs, so a null media item fails there as an
     * illegal argument.
     */
    @Override
    public void downloadThumbnail(IKandyMessage message,
                                                    KandyThumbnailSize thumbnailSize,
                                                    final KandyResponseProgressListener listener) {


        // Check invalid parameters
        if (message == null) {

            KandyLog.w(TAG, "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: KandyMessage parameter is null");
            }
        } else {
            downloadThumbnail((IKandyFileItem) message.getMediaItem(), thumbnailSize, listener);
        }

    }


    /**
     * Casts the media item to FileItem and delegates; a null media item passes the cast and is
     * then rejected by the file-item overload.
     */
    @Override
    public void cancelTransfer(IKandyMessage message,
                                                 final KandyResponseCancelListener listener) {

        // Check invalid parameters
        if (message == null) {
            KandyLog.w(TAG, "cancelMediaTransfer: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: KandyMessage parameter is null");
            }
        } else {
            cancelTransfer((FileItem) message.getMediaItem(), listener);
        }

    }


    /**
     * Delegates to the file-item upload, which repeats the null check on the media item and
     * applies the size, path and pending checks.
     */
    @Override
    public void uploadFile(final IKandyMessage message,
                                                 final KandyUploadProgressListener listener) {

        if (message == null) {

            KandyLog.w(TAG, "uploadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: KandyMessage parameter is null");
            }

        } else {
            uploadFile((FileItem) message.getMediaItem(), listener);
        }
    }


    /**
     * force is passed through unchanged, so the policy check happens in the file-item overload.
     */
    @Override
    public void downloadFile(final IKandyMessage message,
                                                   boolean force,
                                                   final KandyResponseProgressListener listener) {


        // Check for null parameters
        if (message == null) {

            KandyLog.w(TAG, "downloadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "Invalid argument: KandyMessage parameter is null");
            }

        } else {
            downloadFile((IKandyFileItem) message.getMediaItem(), force, listener);
        }
    }

    /**
     * Getting host URL
     *
     * @return string with host URL
     */
    public String getHostUrl() {

        // Get URL from settings
        String url = AnalyticsManager.getInstance().getKandyHostURL();
        // Return URL
        return url;
    }

    /**
     * Compares the configured auto-download connection type with the current connection: MOBILE
     * allows only mobile, WIFI only Wi-Fi, and ALL either of the two. For example a WIFI policy
     * while on mobile data returns false, and downloadFile without force then fails with
     * VALIDATION_DOWNLAOD_POLICY_FAILED. Being protected, it can be overridden by a subclass.
     */
    protected boolean isAutoDownloadAllowed() {

        // Starts as false, so any policy or connection type not matched below ends in a refusal.
        boolean isAllow = false;

        // Get download policy
        ConnectionType downloadPolicy = ChatMessageSender.getInstance().getChatSettings().getAudoDownloadMediaConnectionType();
        ConnectionType connectionType = NetworkMonitor.getInstance().getConnectionType();

        switch (downloadPolicy) {
            case MOBILE:
                if (connectionType == ConnectionType.MOBILE) {
                    isAllow = true;
                }
                break;
            case WIFI:
                if (connectionType == ConnectionType.WIFI) {
                    isAllow = true;
                }
                break;
            case ALL:
                // ALL still requires one of the two named connection types, so any other value
                // reported by NetworkMonitor is refused.
                if (connectionType == ConnectionType.MOBILE || connectionType == ConnectionType.WIFI) {
                    isAllow = true;
                }
                break;
        }
        return isAllow;
    }

}
