package com.ixroto.kandy.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class contains operation for load or extract thumbnails and photo.
 */
public class ThumbnailProvider {

    private static final String TAG = ThumbnailProvider.class.getSimpleName();
    private static ThumbnailProvider instance = null;

    private ThumbnailProvider() {
    }

    public static ThumbnailProvider getInstance() {
        if (instance == null) {
            instance = new ThumbnailProvider();
        }
        return instance;
    }

    /**
     * Only the path of the Uri returned by FileUtils is used when decoding the image or video.
     */
    private Uri resolveUri(Uri originalUri) {
        return FileUtils.getRealPathFromUri(originalUri);
    }

    /**
     * Method for get bitmap from image file that extracted from Uri.
     *
     * @param originalUri extracted from Uri
     * @return thumbnail of Image
     */
    public Bitmap extractImageThumbnail(Uri originalUri) {

        // The full-size image is decoded before scaling.
        Bitmap image = BitmapFactory.decodeFile(resolveUri(originalUri).getPath());
        // Scales and center-crops to 100 x 100 pixels. OPTIONS_RECYCLE_INPUT recycles the
        // full-size bitmap, so only the thumbnail stays in memory.
        return ThumbnailUtils.extractThumbnail(image, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Method for get bitmap from video file that extracted from Uri.
     *
     * @param originalUri extracted from Uri
     * @return thumbnail of Video
     */
    public Bitmap extractVideoThumbnail(Uri originalUri) {
        Uri resolveUri = resolveUri(originalUri);

        return ThumbnailUtils.createVideoThumbnail(resolveUri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Method for get bitmap from image file that extracted from Uri.
     *
     * @param originalUri extracted from Uri
     * @return bitmap of Contact
     */
    public Bitmap loadContactImage(Uri originalUri) {
        // Stays null when the image can't be opened or read. Callers must handle a null result.
        Bitmap contactBitmap = null;

        try {
            contactBitmap = MediaStore.Images.Media.getBitmap(Kandy.getApplicationContext().getContentResolver(), originalUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getContactImage: " + " " + e.getLocalizedMessage(), e);


        } catch (IOException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getContactImage: " + " " + e.getLocalizedMessage(), e);
        }

        return contactBitmap;
    }
}
