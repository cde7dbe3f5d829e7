/*
 * Turns a file path into a Bitmap through BitmapFactory.
 */
package com.ixroto.kandy.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps from local files.
 */
public class BitmapLoader {

    /**
     * @return the decoded bitmap, or null when the path is null or the file is not an image
     */
    public static Bitmap loadBitmap(String path) {
        // A null path returns null at once instead of being passed to the decoder.
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
