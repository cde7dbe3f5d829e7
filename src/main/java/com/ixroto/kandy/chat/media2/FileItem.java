/*
 * Models a local file shared as chat media. The URI constructor resolves the URI, derives the
 * extension and MIME type, reads date, name, size and title from the platform media store, then
 * fills a missing size or name from the file system. These steps are overridable hooks
 * (resolveLocalUri, detectMimeType, getContentUri, getProjection, getSelection, query and
 * loadMetadata) that subclasses change while the order stays fixed. The same fields round-trip
 * through JSON under keys such as "content_uuid", "file_length_bytes" and "content_name", and each
 * item holds a TransferProgress with its transfer state.
 */
package com.ixroto.kandy.chat.media2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.storage.FileUtils;
import com.ixroto.kandy.analytics.CursorUtils;
import com.ixroto.kandy.analytics.UuidUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItem extends BaseMediaItem implements IKandyFileItem {

    protected long dateAdded;
    protected long dateModified;
    protected String displayName;
    protected String title;
    protected String fileExtension;
    protected long mediaSize;
    protected Uri localDataUri; // uri on the current device
    protected Uri localThumbnailUri; // uri on the current device
    protected TransferProgress transferProgress;
    protected UUID serverUuid;
    /**
     * Used only while the URI constructor runs: query stores the result here and the constructor
     * closes it afterwards.
     */
    private Cursor cursor;
    private final static String TAG3 = FileItem.class.getSimpleName();

    public FileItem() {
        // The JSON path starts here. A fresh random server UUID stays unless initFromJson reads
        // "content_uuid".
        initDefaults();
    }

    public FileItem(String message, Uri fileUri) throws KandyIllegalArgumentException {
        super(message);
        if (fileUri == null)
            throw new KandyIllegalArgumentException("Invalid uri");

        // Must run before resolveLocalUri, since overrides may name files after serverUuid, and
        // before the name fallback below.
        initDefaults();

        // The field is set first because resolveLocalUri reads localDataUri rather than taking a
        // parameter.
        localDataUri = fileUri;
        localDataUri = resolveLocalUri();

        // An extension with no known MIME type throws the unchecked IllegalArgumentException
        // rather than the declared exception.
        detectMimeType();
        query(getContentUri(), getProjection(), getSelection());

        if (cursor != null)
            cursor.close();

        // Size is also zero when no row matched. File.length returns 0 for a missing file, so the
        // size can still end up 0.
        if (mediaSize == 0) {
            KandyLog.d(TAG3, " File not from DB will create new File and then will get media size ");
            File tempFile = new File(localDataUri.getPath());
            mediaSize = tempFile.length();
        }

        // If the path's last segment is empty, the server UUID becomes the name.
        if (displayName == null) {
            KandyLog.d(TAG3, " File not from DB will create new File and then will get name");
            File tempFile = new File(localDataUri.getPath());
            String fileName = tempFile.getName();
            if (fileName != null && !TextUtils.isEmpty(fileName)) {
                displayName = tempFile.getName();
            } else {
                displayName = serverUuid.toString();
            }
        }
    }

    private void initDefaults() {
        serverUuid = UuidUtils.newUuid();
        transferProgress = new TransferProgress();
    }

    protected void loadMetadata(Cursor cursor) {
        // Every row is read and later rows overwrite earlier ones. A null DISPLAY_NAME keeps the
        // previous name, while the other fields take whatever the row holds.
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();

            do {
                dateAdded = CursorUtils.getLong(cursor, MediaStore.MediaColumns.DATE_ADDED);
                dateModified = CursorUtils.getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED);
                String result = CursorUtils.getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
                if (result != null) {
                    displayName = result;
                }
                mediaSize = CursorUtils.getLong(cursor, MediaStore.MediaColumns.SIZE); // in bytes
                title = CursorUtils.getString(cursor, MediaStore.MediaColumns.TITLE);
            } while (cursor.moveToNext());
        }
    }

    public void setLocalDataUri(Uri localDataUri) {
        this.localDataUri = localDataUri;
    }

    protected void query(Uri content, String[] projection, String selection) {
        // With a selection, its single "?" is bound to the encoded path of localDataUri; for a
        // path "/sdcard/a.txt" this matches DATA = "/sdcard/a.txt". A null selection sends no
        // arguments. A null cursor from the resolver is passed on, and loadMetadata ignores it.
        cursor = Kandy.getApplicationContext().getContentResolver()
                .query(content, projection, selection, selection == null ? null : new String[]{localDataUri
                                .getEncodedPath()}, null);
        loadMetadata(cursor);
    }

    /**
     * Replaces the progress object; anyone holding the old one no longer sees updates made through
     * this item.
     */
    public void setTransferProgress(TransferProgress transferProgress) {
        this.transferProgress = transferProgress;
    }

    @Override
    public boolean isTransferable() {
        return true;
    }

    public void setLocalThumbnailUri(Uri localThumbnailUri) {
        this.localThumbnailUri = localThumbnailUri;
    }

    protected String[] getProjection() {
        return new String[]{MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.TITLE};
    }

    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    protected Uri resolveLocalUri() {
        return FileUtils.getRealPathFromUri(localDataUri);
    }

    protected void detectMimeType() {

        // The extension comes from the platform URL parser. If that gives nothing, everything
        // after the last dot of the whole URI is used, so ".../notes.txt" yields "txt".
        this.fileExtension = MimeTypeMap.getFileExtensionFromUrl(this.localDataUri.toString());

        if (fileExtension == null || TextUtils.isEmpty(this.fileExtension)) {
            int index = localDataUri.toString().lastIndexOf(".");
            if (index != -1)
                this.fileExtension = localDataUri.toString().substring(index + 1);
        }

        if (fileExtension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            this.mimeType = mime.getMimeTypeFromExtension(fileExtension);
        }

        if (mimeType == null) {
            throw new IllegalArgumentException("Unsupported media file");
        }
    }

    protected String getSelection() {
        // Matches the media-store row whose DATA column equals the path bound in query.
        return MediaStore.MediaColumns.DATA + "=?";
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public Uri getLocalDataUri() {
        return localDataUri;
    }

    @Override
    public Uri getLocalThumbnailUri() {
        return localThumbnailUri;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.FILE;
    }

    @Override
    public long getMediaSize() {
        return mediaSize;
    }

    @Override
    public UUID getServerUUID() {
        return serverUuid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public TransferProgress getTransferProgress() {
        return transferProgress;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // Each key is read in its own try, so a missing key is logged and leaves that field
        // unchanged; for example, serverUuid keeps the random value from initDefaults.
        super.initFromJson(jsonObject);

        try {
            serverUuid = UuidUtils.fromString(jsonObject.getString("content_uuid"));

        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            fileExtension = jsonObject.getString("file_extension");
        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            mediaSize = jsonObject.getLong("file_length_bytes");
        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            dateAdded = jsonObject.getLong("media_date_added");
        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            dateModified = jsonObject.getLong("media_date_modified");
        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            displayName = jsonObject.getString("content_name");
        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void setServerUUID(UUID serverDataUri) {
        this.serverUuid = serverDataUri;
    }

    @Override
    public JSONObject toJson() {
        // Null fields and numbers at zero are left out, so reading the JSON back leaves those
        // fields at their current values.
        JSONObject messageObject = super.toJson();

        if (serverUuid != null) {
            try {
                messageObject.put("content_uuid", serverUuid);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (fileExtension != null) {
            try {
                messageObject.put("file_extension", fileExtension);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        if (mediaSize != 0) {
            try {
                messageObject.put("file_length_bytes", mediaSize);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        if (dateAdded != 0) {
            try {
                messageObject.put("media_date_added", dateAdded);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        if (dateModified != 0) {
            try {
                messageObject.put("media_date_modified", dateModified);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        if (displayName != null) {
            try {
                messageObject.put("content_name", displayName);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        return messageObject;
    }
}
