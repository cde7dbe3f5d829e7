/*
 * Image media item that extends the file item with pixel size, capture date, orientation,
 * description and capture location. These values come from one of three sources. The constructor
 * for a local file reads the pixel bounds from it. loadMetadata reads MediaStore image columns
 * from a cursor that FileItem's query path produces. initFromJson reads them from a received
 * payload. toJson writes back only the values that are known, using -1, 0 or 0.0 as markers for
 * unknown. Subclasses change the store and the columns by overriding getContentUri and
 * getProjection, which query resolves on the runtime class.
 */
package com.ixroto.kandy.chat.media2;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.analytics.CursorUtils;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.registry.ServiceRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem extends FileItem implements IKandyImageItem {

    private static final String TAG4 = ImageItem.class.getSimpleName();

    /**
     * Used when parsing a received message; the numeric fields stay 0 and the location null until
     * initFromJson or loadMetadata fills them.
     */
    public ImageItem() {
    	super();
    }
    
    /**
     * initDefaults runs after the FileItem constructor and reads the pixel bounds of the file at
     * localDataUri.
     */
    public ImageItem(String message, Uri uri) throws KandyIllegalArgumentException {
    	super(message, uri);
    	initDefaults();
    }
    
    public void setWidth(long width) {
		this.width = width;
	}
    
    public void setHeight(long height) {
		this.height = height;
	}
    
    public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

    /**
     * Created only when a latitude or longitude is found, so it stays null if neither is
     * available; height, width and orientation use -1 to mean unknown.
     */
    protected Location capturedLocation;
    protected long height;
    protected long width;
    protected String description;
    protected long dateTaken;
    protected int orientation;

    @Override
    public Location getCapturedLocation() {
        return capturedLocation;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public long getHeight() {
        return height;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.IMAGE;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public long getWidth() {
        return width;
    }

    protected void initDefaults() {
    	// Reads only the image bounds, without decoding the pixels
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options .inJustDecodeBounds = true;
    	// With inJustDecodeBounds the call fills only outWidth and outHeight; when the file cannot
    	// be decoded Android sets them to -1, which toJson then treats as absent.
    	BitmapFactory.decodeFile(localDataUri.getPath(), options);
    	height = options.outHeight;
    	width = options.outWidth;
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA
        };
    }

    @Override
    protected String getSelection() {
        return MediaStore.Images.Media.DATA + "=?";
    }
    
    @Override
    protected void query(Uri uri, String[] projection, String selection) {
    	// Queries the base file columns together with the image columns
    	projection = CursorUtils.concatArrays(super.getProjection(), getProjection());
    	super.query(getContentUri(), projection, getSelection());
    }

    @Override
    protected void loadMetadata(Cursor cursor) {
        // FileItem reads its columns first; this method then reads the image columns from the same
        // cursor.
        super.loadMetadata(cursor);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            // Every row overwrites the same fields, so when several rows match, the values of the
            // last row are kept.
            do {
                dateTaken = CursorUtils.getLong(cursor, MediaStore.Images.Media.DATE_TAKEN);
                description = CursorUtils.getString(cursor, MediaStore.Images.Media.DESCRIPTION);
                if (capturedLocation == null) {
                    // The Location's provider name is just the ServiceRegistry class name; an
                    // existing Location is reused rather than replaced.
                    capturedLocation = new Location(ServiceRegistry.class.getSimpleName());
                }
                capturedLocation.setLatitude(CursorUtils.getDouble(cursor, MediaStore.Images.Media.LATITUDE));
                capturedLocation.setLongitude(CursorUtils.getDouble(cursor, MediaStore.Images.Media.LONGITUDE));
                orientation = CursorUtils.getInt(cursor, MediaStore.Images.Media.ORIENTATION);

                // "_size" is not in this class's projection; it comes from the base file columns
                // merged in query.
                mediaSize = CursorUtils.getLong(cursor, "_size");
                // The DATA column holds the file path, which is parsed here as the thumbnail URI
                // when present.
                String thumbnailUri = CursorUtils.getString(cursor, MediaStore.Images.Media.DATA);
                if (thumbnailUri != null) {
                    localThumbnailUri = Uri.parse(thumbnailUri);
                }
            } while (cursor.moveToNext());
        } else {
            // With no row, the -1 values mark these fields unknown so toJson leaves out height,
            // width and orientation.
            height = -1;
            width = -1;
            dateTaken = -1;
            orientation = -1;
        }
    }

    @Override
    public boolean isTransferable() {
        return true;
    }

    @Override
    public void initFromJson(JSONObject data) {
        // Each key is read in its own try block, so a missing key only logs and leaves that field
        // as it was while the other keys are still read.
        super.initFromJson(data);
        try {
            height = data.getLong("media_height_pixels");
        } catch (JSONException e) {
            KandyLog.w(TAG4, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            width = data.getLong("media_width_pixels");
        } catch (JSONException e) {
            KandyLog.w(TAG4, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            dateTaken = data.getLong("media_date_taken");
        } catch (JSONException e) {
            KandyLog.w(TAG4, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            orientation = data.getInt("media_orientation_degrees");
        } catch (JSONException e) {
            KandyLog.w(TAG4, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            // Latitude and longitude are separate keys; either one alone creates the Location, and
            // the other coordinate then stays 0.0.
            double latitude = data.getDouble("file_captured_latitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(ServiceRegistry.class.getSimpleName());
            }
            capturedLocation.setLatitude(latitude);
        } catch (JSONException e) {
            KandyLog.w(TAG4, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            double longitude = data.getDouble("file_captured_longitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(ServiceRegistry.class.getSimpleName());
            }
            capturedLocation.setLongitude(longitude);
        } catch (JSONException e) {
            KandyLog.w(TAG4, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        // Unknown values are skipped: -1 for height, width and orientation, and 0 for the date
        // taken.
        if (height != -1) {
            try {
                data.put("media_height_pixels", height);
            } catch (JSONException e) {
                KandyLog.w(TAG4, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (width != -1) {
            try {
                data.put("media_width_pixels", width);
            } catch (JSONException e) {
                KandyLog.w(TAG4, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (dateTaken != 0) {
            try {
                data.put("media_date_taken", dateTaken);
            } catch (JSONException e) {
                KandyLog.w(TAG4, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (orientation != -1) {
            try {
                data.put("media_orientation_degrees", orientation);
            } catch (JSONException e) {
                KandyLog.w(TAG4, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (capturedLocation != null) {
            // A coordinate of exactly 0.0 counts as unset and is not written, so a location with
            // latitude 0.0 is sent with its longitude only.
            if(capturedLocation.getLatitude() != 0.0) {
                try {
                    data.put("file_captured_latitude", capturedLocation.getLatitude());
                } catch (JSONException e) {
                    KandyLog.w(TAG4, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if(capturedLocation.getLongitude() != 0.0) {
                try {
                    data.put("file_captured_longitude", capturedLocation.getLongitude());
                } catch (JSONException e) {
                    KandyLog.w(TAG4, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
        return data;
    }
}
