/*
 * Video media item that extends the image item with a duration in milliseconds. It reuses
 * ImageItem's query, metadata and JSON handling. It overrides getContentUri and getProjection so
 * those shared paths use the video store and the DURATION column. Each step then adds the duration
 * on top: loadMetadata reads it from the cursor, initFromJson from "media_duration_ms", and toJson
 * writes it back only when it is positive.
 */
package com.ixroto.kandy.chat.media2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.analytics.CursorUtils;
import com.ixroto.kandy.api.services.chats.IKandyVideoItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem extends ImageItem implements IKandyVideoItem {
    private static final String TAG5 = VideoItem.class.getSimpleName();
    
    public VideoItem() {
    	super();
    }
    
    /**
     * Goes through the ImageItem constructor, so initDefaults also reads bounds from this file.
     */
    public VideoItem(String name, Uri uri) throws KandyIllegalArgumentException {
    	super(name, uri);
    }
    
    @Override
    public void setDuration(long duration) {
		this.duration = duration;
	}

    protected long duration;
    
    /**
     * ImageItem.query calls getContentUri() through this override, so the query runs against
     * video media.
     */
    @Override
    protected Uri getContentUri() {
    	return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
    
    @Override
    protected String[] getProjection() {
    	return new String[] {
    	  MediaStore.Video.Media.DURATION
      };
    }
    
    @Override
    protected void query(Uri uri, String[] projection, String selection) {
    	// Queries the image columns together with the video columns
    	projection = CursorUtils.concatArrays(super.getProjection(), getProjection());
    	super.query(getContentUri(), projection, getSelection());
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.VIDEO;
    }

    @Override
    protected void loadMetadata(Cursor cursor) {
        // The image and file fields are read first; the duration is then taken from the same
        // cursor, and the last row's value wins.
        super.loadMetadata(cursor);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            do {
                duration = CursorUtils.getLong(cursor, MediaStore.Video.Media.DURATION);
                KandyLog.i(TAG5, "handleQuray: video duration: " + duration);
            } while (cursor.moveToNext());
        } else {
            KandyLog.i(TAG5, "handleQuray: video message, cursor count: " + (cursor != null ? cursor.getCount() : 0));
            // No row leaves the duration at 0, which toJson leaves out because it writes only
            // positive durations.
            duration = 0;
        }
    }

    @Override
    public boolean isTransferable() {
        return true;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        try {
            // A missing key logs and keeps the current duration.
            duration = data.getLong("media_duration_ms");
        } catch (JSONException e) {
            KandyLog.w(TAG5, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        if (duration > 0) {
            try {
                data.put("media_duration_ms", duration);
            } catch (JSONException e) {
                KandyLog.w(TAG5, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return data;
    }
}
