package com.ixroto.kandy.c.c.media;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * This class provides method that handles Kandy  media upload/download feature.
 */
public interface MediaService {

    /**
     * Downloads a KandyMessage thumbnail identified with message unique UUID identifier, to the device.
     *
     * @param message  - The IKandyMessage whose media item thumbnail is downloaded.
     * @param thumbnailSize - The thumbnail size of the requested thumbnail.
     * @param listener      - The KandyResponseProgressListener callback object to handle the download process.
     */
    void downloadThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);

    /**
     * Downloads a KandyFileItem thumbnail identified with file  unique UUID identifier, to the device.
     *
     * @param fileItem  - The IKandyFileItem file item to download the thumbnail for.
     * @param thumbnailSize - The thumbnail size of the requested thumbnail.
     * @param listener      - The KandyResponseProgressListener callback object to handle the download process.
     */
    void downloadThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);

    /**
     * Cancel message transferring on case the message is downloading or uploading.
     *
     * @param message  - The IKandyMessage whose media transfer is cancelled.
     * @param listener      - The KandyResponseCancelListener callback object to handle the cancel result.
     */
    void cancelTransfer(IKandyMessage message, KandyResponseCancelListener listener);

    /**
     * Cancel message transferring on case the message is downloading or uploading.
     *
     * @param fileItem  - The IKandyFileItem file item whose transfer is cancelled.
     * @param listener      - The KandyResponseCancelListener callback object to handle the cancel result.
     */
    void cancelTransfer(IKandyFileItem fileItem, KandyResponseCancelListener listener);

    /**
     * Uploads a KandyMessage file identified with message unique UUID identifier, to the server.
     *
     * @param message  - The IKandyMessage whose media item is uploaded.
     * @param listener      - The KandyUploadProgressListener callback object to handle the upload process.
     */
    void uploadFile(IKandyMessage message, KandyUploadProgressListener listener);

    /**
     * Uploads a KandyFileMessage file identified with file  unique UUID identifier, to the server.
     *
     * @param item  - The IKandyFileItem file item to upload.
     * @param listener      - The KandyUploadProgressListener callback object to handle the upload process.
     */
    void uploadFile(IKandyFileItem item, KandyUploadProgressListener listener);


    /**
     * Downloads a KandyMessage file identified with message unique UUID identifier, to the device.
     *
     * @param message  - The IKandyMessage whose media item is downloaded.
     * @param force         - If TRUE the download will proceed in spite of fulfill Download Policy
     * @param listener      - The KandyResponseProgressListener callback object to handle the download process.
     */
    void downloadFile(IKandyMessage message, boolean force, KandyResponseProgressListener listener);

    /**
     * Downloads a KandyFileMessage file identified with file  unique UUID identifier, to the device.
     *
     * @param fileItem  - The IKandyFileItem file item to download.
     * @param force         - If TRUE the download will proceed in spite of fulfill Download Policy
     * @param listener      - The KandyResponseProgressListener callback object to handle the download process.
     */
    void downloadFile(IKandyFileItem fileItem, boolean force, KandyResponseProgressListener listener);
}
