/*
 * Describes an audio attachment by reusing the parent video item's construction and metadata
 * loading, but against the platform's external audio collection with its duration column added.
 * Any call to query lands in the override here, which builds its own URI, columns and selection.
 * loadMetadata then reads the duration after the parent has read its own columns.
 */
package com.ixroto.kandy.chat.media2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyAudioItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.CursorUtils;

public class AudioItem extends VideoItem implements IKandyAudioItem {
    private final static String TAG6 = AudioItem.class.getSimpleName();

    public AudioItem() {
        super();
    }

    public AudioItem(final String optMessage, final Uri uri) throws KandyIllegalArgumentException {
        super(optMessage, uri);
    }

    @Override
    protected void loadMetadata(Cursor cursor) {
        // The parent reads its columns first. Each row then overwrites duration, so with several
        // rows the last row's value is kept. A null or empty cursor leaves duration unchanged and
        // only logs the count, which is 0 for null.
        super.loadMetadata(cursor);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            do {
                duration = CursorUtils.getLong(cursor, MediaStore.Audio.Media.DURATION);
                KandyLog.i(TAG6, "handleQuray: audio duration: " + duration);
            } while (cursor.moveToNext());
        } else {
            KandyLog.i(TAG6, "handleQuray: audio message, cursor count: " + (cursor == null ? 0 : cursor.getCount()));
        }
    }

    @Override
    protected void query(Uri uri, String[] projection, String selection) {
        // The passed arguments are not used. The columns are the parent's projection plus
        // DURATION, sent with this class's content URI and selection.
        String[] common = CursorUtils.concatArrays(super.getProjection(), getProjection());
        super.query(getContentUri(), common, getSelection());
    }

    @Override
    public boolean isTransferable() {
        return true;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{MediaStore.Audio.Media.DURATION,};
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.AUDIO;
    }
}
