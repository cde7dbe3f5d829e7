package com.ixroto.kandy.storage2;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Is responsible for handling the upload, download, cancellation of media and thumbnails.
 */
public class CloudStorageService implements IKandyCloudStorageService {
	private static final String TAG = CloudStorageService.class.getSimpleName();

	/**
	 * Created lazily in getInstance and never cleared, so all callers share one
	 * CloudStorageService.
	 */
	private static CloudStorageService instance = null;
	
	/**
	 * Instantiates a new instance of the CloudStorageService object.
	 */
	private CloudStorageService() {

		KandyLog.d(TAG, "initialize " + TAG);
}
	
	/**
	 * Gets access to instance of the Cloud Storage service object
	 * @return an instance of CloudStorageService
	 */
	public synchronized static CloudStorageService getInstance() {
		// Creating under the class lock keeps concurrent first calls from each making an instance.
		if (instance == null) {
			instance = new CloudStorageService();
		}
		return instance;
	}
	
	/** Upload media to the cloud.
	 *
	 * @param kandyFileItem The instance of IKandyFileItem to be uploaded.
	 * @param kandyUploadProgressListener Response callback.
	 */
	@Override	
	public void uploadMedia(IKandyFileItem kandyFileItem, KandyUploadProgressListener kandyUploadProgressListener) {	
		// Progress and completion of the upload reach the caller only through
		// kandyUploadProgressListener. This method returns nothing.
		KandyCore.getInstance().getModules().getCloudStorageModule().uploadFile(kandyFileItem, kandyUploadProgressListener);
	}
	
	/** Download a media attachment from the cloud.
	 *
	 * @param kandyFileItem The instance of IKandyFileItem to downloaded and stored.
	 * @param kandyRespProgressListener Response callback.
	 */
	@Override
	public void downloadMedia(IKandyFileItem kandyFileItem, KandyResponseProgressListener kandyRespProgressListener) {
		// Always passes true as the second argument. This entry point offers the caller no way to
		// choose the other value.
		KandyCore.getInstance().getModules().getCloudStorageModule().downloadFile(kandyFileItem, true, kandyRespProgressListener);
	}
	
	/** Download a media attachment thumbnail from the cloud.
	 *
	 * @param kandyFileItem The instance of IKandyFileItem whose thumbnail is downloaded.
	 * @param kandyThumbnailSize the requested thumbnail size.
	 * @param kandyRespProgressListener Response callback.
	 */
	@Override
	public void downloadMediaThumbnail(IKandyFileItem kandyFileItem, KandyThumbnailSize kandyThumbnailSize, KandyResponseProgressListener kandyRespProgressListener) {
		// The thumbnail size goes to the storage module as given. Results arrive through the
		// progress listener.
		KandyCore.getInstance().getModules().getCloudStorageModule().downloadThumbnail(kandyFileItem, kandyThumbnailSize, kandyRespProgressListener);
	}
	
	/** Method to cancel upload or download of a media file attachment. 
	 *
	 * @param kandyFileItem the media file attachment whose transfer is cancelled.
	 * @param kandyRespCancelListener Response callback.
	 */
	@Override
	public void cancelMediaTransfer(IKandyFileItem kandyFileItem, KandyResponseCancelListener kandyRespCancelListener) {
		// Cancellation is requested on the same IKandyFileItem that was used to start the
		// transfer. Its result arrives through kandyRespCancelListener.
		KandyCore.getInstance().getModules().getCloudStorageModule().cancelTransfer(kandyFileItem, kandyRespCancelListener);
	}
}
