/*
 * Represents a shared device contact as a file attachment. Construction runs the file item's
 * pipeline, whose overridden steps here turn a contact URI into a vCard location, fall back to a
 * vCard MIME type and read the contact's name from the original URI. The original URI is kept in
 * contentUri, while localDataUri is replaced by the resolved vCard URI. displayName gets the file
 * extension appended while contactDisplayName keeps the bare name, and only the latter is added to
 * the JSON, as "contact_display_name".
 */
package com.ixroto.kandy.chat.media2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.IKandyContactItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.device.DeviceContacts;
import com.ixroto.kandy.thumbnail.ThumbnailProvider;
import com.ixroto.kandy.analytics.CursorUtils;
import com.ixroto.kandy.utils.graphics.BitmapLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem extends FileItem implements IKandyContactItem {

    /**
     * Set by resolveLocalUri while the superclass constructor runs; because the field has no
     * initializer, that value survives into this constructor.
     */
    private Uri contentUri;
    private String contactDisplayName;
    private final static String TAG7 = ContactItem.class.getSimpleName();

    public ContactItem() {
        super();
    }

    public ContactItem(String message, Uri contactUri) throws KandyIllegalArgumentException {
        super(message, contactUri);
        // Replaces whatever MIME type detectMimeType found, so a constructed contact has
        // "text/x-vcard". The thumbnail points at the contact photo found from the unresolved URI.
        this.mimeType = "text/x-vcard";
        localThumbnailUri = resolveContactUri(contactUri);
    }

    private Uri resolveContactUri(Uri contactUri) {
        return DeviceContacts.getContactPhoto(contactUri);
    }

    @Override
    protected void loadMetadata(Cursor cursor) {
        // Every row overwrites the names, so the last row wins. A missing display name falls back
        // to the server UUID, which is set before the query. For example, name "Ann" with
        // extension "vcf" gives contactDisplayName "Ann" and displayName "Ann.vcf".
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();

            do {
                displayName = CursorUtils.getString(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                if (displayName == null) {
                    displayName = serverUuid.toString();
                }

                contactDisplayName = displayName;

                displayName += "." + fileExtension;
            } while (cursor.moveToNext());
        }
    }

    @Override
    public boolean isTransferable() {
        return true;
    }

    @Override
    protected String[] getProjection() {
        // A null projection and null selection make query read all columns of contentUri with no
        // selection arguments.
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return contentUri;
    }

    @Override
    protected Uri resolveLocalUri() {

        // Runs inside FileItem's constructor after initDefaults, so serverUuid already exists for
        // naming the vCard. A URI with a non-file scheme, such as a content URI, is resolved to a
        // vCard; a file URI or one with no scheme goes through the file path resolution.
        contentUri = this.localDataUri;
        String scheme = localDataUri.getScheme();

        return scheme != null && !"file".equalsIgnoreCase(scheme) ? DeviceContacts
                .getContactVcard(localDataUri, serverUuid.toString()) : super.resolveLocalUri();
    }

    @Override
    protected void detectMimeType() {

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

        // Unlike the file item, an unknown extension does not throw here; it falls back to the
        // vCard type.
        if (mimeType == null) {
            this.mimeType = "text/x-vcard";
        }
    }

    @Override
    protected String getSelection() {
        return null;
    }

    @Override
    public String getContactDisplayName() {

        // Falls back to the file display name when neither the metadata nor the JSON provided a
        // contact name.
        if (contactDisplayName == null)
            contactDisplayName = super.getDisplayName();

        return contactDisplayName;
    }

    @Override
    public Bitmap getContactImage() {

        Bitmap bitmap = null;

        // Without a thumbnail URI the data file itself is decoded. Content and file schemes use
        // different loaders, and any other scheme yields null.
        if (localThumbnailUri == null) {
            bitmap = BitmapLoader.loadBitmap(localDataUri.getPath());
        } else if (localThumbnailUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            bitmap = ThumbnailProvider.getInstance().loadContactImage(localThumbnailUri);
        } else if (localThumbnailUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            bitmap = BitmapFactory.decodeFile(localThumbnailUri.getPath());
        }

        return bitmap;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CONTACT;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {

        super.initFromJson(jsonObject);

        try {
            contactDisplayName = jsonObject.getString("contact_display_name");
        } catch (JSONException e) {
            KandyLog.w(TAG7, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject messageObject = super.toJson();
        if (contactDisplayName != null) {
            try {
                messageObject.put("contact_display_name", contactDisplayName);
            } catch (JSONException e) {
                KandyLog.w(TAG7, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return messageObject;
    }
}
