/*
 * Reads the Android contacts provider through the application content resolver. queryContacts
 * returns visible contacts sorted by display name, and queryAllData returns every data row with
 * its fifteen DATA columns. The nested column helpers read single fields from rows of those
 * cursors by column name, so each helper needs a cursor whose projection holds that column.
 * getContactPhoto and getContactVcard resolve one contact Uri to a photo Uri, or to a .vcf file
 * written through FileUtils under the chat module's upload path. Cursors returned by the query
 * methods are left open for the caller to close.
 */
package com.ixroto.kandy.device;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.storage.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class DeviceContacts {

    /**
     * Constants and readers for the Contacts table; PROJECTION is what queryContacts asks for, so
     * getId and getDisplayName work on the rows it returns.
     */
    public static class ContactColumns {
        public static Uri CONTENT_URI = Contacts.CONTENT_URI;
        public static String SORT_ORDER = Contacts.DISPLAY_NAME + " ASC";
        public static String[] PROJECTION = new String[]{Contacts._ID, Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME};

        /**
         * getColumnIndex gives -1 when _ID is absent from the projection, so the cursor must come
         * from a query that selected it.
         */
        public static long getId(Cursor cursor) {
            final int index = cursor.getColumnIndex(Contacts._ID);
            return cursor.getLong(index);
        }

        public static String getDisplayName(Cursor cursor) {
            final int index = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
            return cursor.getString(index);
        }
    }

    /**
     * Readers for rows of the Data table, as returned by queryAllData; each row's MIMETYPE tells
     * which meaning its generic DATA columns carry.
     */
    public static class DataColumns {
        public static Uri DATA_URI = Data.CONTENT_URI;

        public static long getContactId(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.CONTACT_ID);
            return cursor.getLong(index);
        }

        /**
         * mimeType must not be null, since equals is called on it; the same holds for the other
         * is...MimeType checks.
         */
        public static boolean isPhoneMimeType(String mimeType) {
            return mimeType.equals(Phone.CONTENT_ITEM_TYPE);
        }

        public static String getMimeType(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.MIMETYPE);
            return cursor.getString(index);
        }

        public static String getData2(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA2);
            return cursor.getString(index);
        }

        public static String getData3(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA3);
            return cursor.getString(index);
        }

        public static String getData5(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA5);
            return cursor.getString(index);
        }

        /**
         * Phone.NUMBER names the same DATA1 column that getDisplayValue reads.
         */
        public static String getPhoneValue(Cursor cursor) {
            final int index = cursor.getColumnIndex(Phone.NUMBER);
            return cursor.getString(index);
        }

        public static String getData4(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA4);
            return cursor.getString(index);
        }

        public static String getData6(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA6);
            return cursor.getString(index);
        }

        public static boolean isEmailMimeType(String mimeType) {
            return mimeType.equals(Email.CONTENT_ITEM_TYPE);
        }

        public static String getDisplayValue(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA1);
            return cursor.getString(index);
        }

        public static boolean isNameMimeType(String mimeType) {
            return mimeType.equals(StructuredName.CONTENT_ITEM_TYPE);
        }

        /**
         * Phone.TYPE is read as text and compared with the string forms of the platform codes
         * TYPE_HOME (1) and TYPE_MOBILE (2). A row holding "2" gives MOBILE, while a null column,
         * a custom type or any other code gives OTHER.
         */
        public static KandyContactRecordType getPhoneType(Cursor cursor) {
            final int index = cursor.getColumnIndex(Phone.TYPE);
            final String data2 = cursor.getString(index);
            if (data2 == null) {
                return KandyContactRecordType.OTHER;
            }
            if (data2.equals(String.valueOf(Phone.TYPE_HOME))) {
                return KandyContactRecordType.HOME;
            } else if (data2.equals(String.valueOf(Phone.TYPE_MOBILE))) {
                return KandyContactRecordType.MOBILE;
            }
            return KandyContactRecordType.OTHER;
        }

        public static boolean isOrganizationMimeType(String mimeType) {
            return mimeType.equals(Organization.CONTENT_ITEM_TYPE);
        }

        /**
         * Organization.DATA is the DATA1 column, which holds the company name on organization
         * rows.
         */
        public static String getOrganizationValue(Cursor cursor) {
            final int index = cursor.getColumnIndex(Organization.DATA);
            return cursor.getString(index);
        }

        /**
         * Same scheme as getPhoneType but with the email codes, where TYPE_WORK is 2 and
         * TYPE_MOBILE is 4, so "2" gives WORK here. Null or unmatched values give OTHER.
         */
        public static KandyContactRecordType getEmailType(Cursor cursor) {
            final int index = cursor.getColumnIndex(Email.TYPE);
            final String data2 = cursor.getString(index);
            if (data2 == null) {
                return KandyContactRecordType.OTHER;
            }
            if (data2.equals(String.valueOf(Email.TYPE_HOME))) {
                return KandyContactRecordType.HOME;
            } else if (data2.equals(String.valueOf(Email.TYPE_MOBILE))) {
                return KandyContactRecordType.MOBILE;
            } else if (data2.equals(String.valueOf(Email.TYPE_WORK))) {
                return KandyContactRecordType.WORK;
            }
            return KandyContactRecordType.OTHER;
        }

        public static String getData5Text(Cursor cursor) {
            final int index = cursor.getColumnIndex(Data.DATA5);
            return cursor.getString(index);
        }
    }

    /**
     * Queries the Data table with no selection and no sort order, so it covers every data row of
     * every raw contact; the caller must close the cursor.
     */
    public static Cursor queryAllData() {
        return queryData(new String[]{Data._ID, Data.CONTACT_ID,
                Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2,
                Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
                Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11,
                Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15}, null, null);
    }

    private static Cursor queryData(String[] projection, String selection, String[] selectionArgs) {
        return queryResolver(DataColumns.DATA_URI, projection, selection, selectionArgs, null);
    }

    /**
     * Shared by every query here; ContentResolver.query may return null, so callers of the public
     * queries must check for that.
     */
    private static Cursor queryResolver(Uri uri, String[] projection,
                                        String selection, String[] selectionArgs, String sortOrder) {
        return Kandy.getApplicationContext().getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Builds a selection that always restricts results to contacts in a visible group, then
     * appends one clause per recognised filter. A null array keeps just the visible-group clause.
     */
    public static Cursor queryContacts(KandyDeviceContactsFilter[] filters) {
        String selection;
        selection = Contacts.IN_VISIBLE_GROUP + " > 0";
        if (filters != null) {
            // Each appended clause ends in " AND ", and the tail is cut off after the loop. With
            // {HAS_PHONE_NUMBER, IS_FAVORITE} the result is IN_VISIBLE_GROUP > 0 AND
            // HAS_PHONE_NUMBER > 0 AND STARRED > 0.
            String filterEntry = selection + " AND ";
            for (KandyDeviceContactsFilter kandyDeviceContactsFilter : filters) {
                // ALL discards any other filter
                if(KandyDeviceContactsFilter.ALL.equals(kandyDeviceContactsFilter)) {
                    // Resetting here drops clauses added by earlier filters in the array, and
                    // break skips any later ones.
                    filterEntry = Contacts.IN_VISIBLE_GROUP + " > 0 ";
                    break;
                }
                switch (kandyDeviceContactsFilter) {
                    case HAS_PHONE_NUMBER:
                        filterEntry += Contacts.HAS_PHONE_NUMBER + " > 0 AND ";
                        break;
                    case IS_FAVORITE:
                        filterEntry += Contacts.STARRED + " > 0 AND ";
                        break;
                    default:
                }
            }
            // Only the last " AND " is removed; an empty filters array leaves just the
            // visible-group clause after this step.
            if (filterEntry != null && !TextUtils.isEmpty(filterEntry)
                    && filterEntry.endsWith(" AND ")) {
                StringBuilder s = new StringBuilder(filterEntry);
                int index = filterEntry.lastIndexOf(" AND ");
                s.replace(index, index + " AND ".length(), "");
                filterEntry = s.toString();
            }
            selection = filterEntry;
        }
        // Rows are sorted by DISPLAY_NAME ascending through queryDataRows. selectionArgs is null
        // because the selection embeds its own literals.
        return queryDataRows(ContactColumns.PROJECTION, selection,null);
    }

    private static Cursor queryDataRows(String[] projection, String selection,
                                        String[] selectionArgs) {
        return queryResolver(ContactColumns.CONTENT_URI, projection, selection, selectionArgs,
                ContactColumns.SORT_ORDER);
    }

    /**
     * Reads the PHOTO_URI column of the contact's photo sub-directory. Returns null when the query
     * yields no cursor or no row.
     */
    public static Uri getContactPhoto(Uri contactUri) {
        Uri photoUri = null;
        Uri photoAppendedPath = Uri.withAppendedPath(contactUri,
                Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cur = Kandy.getApplicationContext().getContentResolver().query(photoAppendedPath,
                new String[]{Contacts.Photo.PHOTO_URI}, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            try {
                cur.moveToFirst();
                photoUri = Uri.parse(cur.getString(0));
            } finally {
                cur.close();
            }
        }
        return photoUri;
    }

    /**
     * Exports a contact as a vCard. Each row of the contact query supplies a lookup key, and the
     * vCard stream for that key is read fully into memory and saved. The loop stops at the first
     * row that is saved, and a row whose stream fails to open or read is logged before the next
     * row is tried. Returns null when no row succeeds.
     */
    public static Uri getContactVcard(Uri contactUri, String baseFileName) {
        Uri contactVcard = null;
        Cursor cur = Kandy.getApplicationContext().getContentResolver().query(contactUri, null, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            try {
                do {
                    String lookupKey = cur.getString(cur.getColumnIndex(Contacts.LOOKUP_KEY));
                    String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));

                    Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);

                    AssetFileDescriptor fd;
                    try {
                        fd = Kandy.getApplicationContext().getContentResolver().openAssetFileDescriptor(uri, "r");
                        FileInputStream fis = fd.createInputStream();
                        // The buffer is sized from the declared length, and the loop reads until
                        // the buffer is full or the stream ends. If fewer bytes arrive, copyOf
                        // trims the array to those actually read: a 900-byte declaration with 850
                        // bytes read keeps 850.
                        byte[] buf = new byte[(int) fd.getDeclaredLength()];
                        int total = 0;
                        int n;
                        while (total < buf.length
                                && (n = fis.read(buf, total, buf.length - total)) > 0) {
                            total += n;
                        }
                        if (total < buf.length)
                            buf = Arrays.copyOf(buf, total);

                        // A contact without a display name falls back to the caller's base name
                        // for the file.
                        if (name == null)
                            name = baseFileName;

                        contactVcard = saveVcard(buf, name);
                        break;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } while (cur.moveToNext());
            } finally {
                cur.close();
            }
        }

        return contactVcard;
    }

    /**
     * Writes the bytes to <upload path>/upload/contact/<fileName>.vcf through FileUtils. The media
     * folder is the CONTACT enum name lower-cased with Locale.ENGLISH, so the folder name does not
     * change with the device locale. A null return means FileUtils could not create or write the
     * file.
     */
    private static Uri saveVcard(byte[] baf, String fileName) throws IOException {
        Uri result = null;

        final String filePath = KandyCore.getInstance().getModules().getChatModule().getSettings().getDownloadMediaPathBuilder().uploadAbsolutePath().getAbsolutePath();
        String fileNameWithExtension = fileName + ".vcf";
        File file = FileUtils.createDefaultUploadPath(filePath, KandyMessageMediaItemType.CONTACT.name().toLowerCase(Locale.ENGLISH), fileNameWithExtension);
        result = FileUtils.saveFile(file, baf);

        return result;
    }
}
