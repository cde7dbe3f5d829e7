/*
 * Declares the transfers of a file item: an upload with progress, a download of the file or of a
 * thumbnail at a chosen size, and cancellation of a running transfer. Each method returns nothing,
 * so its outcome reaches the caller through the listener it is given.
 */
package com.ixroto.kandy.api.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Cloud storage service: upload and download of files and their thumbnails.
 */
public interface IKandyCloudStorageService {

    void uploadMedia(IKandyFileItem fileItem, KandyUploadProgressListener listener);

    void downloadMedia(IKandyFileItem fileItem, KandyResponseProgressListener listener);

    void downloadMediaThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);

    void cancelMediaTransfer(IKandyFileItem fileItem, KandyResponseCancelListener listener);
}
