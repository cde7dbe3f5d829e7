/*
 * Static helpers save byte arrays to files, build the directory layouts used for uploaded and
 * downloaded media, and turn content Uris into file Uris where the platform providers expose a
 * file path. A lazily created singleton separately offers instance methods for external storage
 * lookups and for creating parent directories. Methods that check for null arguments log a warning
 * and return null or do nothing instead of throwing. The path builders create the directories but
 * not the file itself, which saveFile then writes.
 */
package com.ixroto.kandy.storage;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    private static FileUtils instance = null;

    private FileUtils() {

        KandyLog.d(TAG, "initialize " + FileUtils.TAG);
    }

    /**
     * Writes the whole array, replacing any existing content, and returns a file Uri for it. A
     * null file, null data or an I/O failure all give null.
     */
    public static Uri saveFile(File file, byte[] data) {

        Uri path = null;

        if (file == null) {

            KandyLog.w(TAG, "saveFile:  file is null");

        } else if (data == null) {

            KandyLog.w(TAG, "saveFile: data is null");

        } else {

            try {

                FileOutputStream fOut = new FileOutputStream(file);
                fOut.write(data);
                fOut.flush();
                fOut.close();

                path = Uri.fromFile(file);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                KandyLog.e(TAG, "saveFile:  " + e.getLocalizedMessage(), e);
            } catch (IOException e) {
                KandyLog.e(TAG, "saveFile:  " + e.getLocalizedMessage(), e);
                e.printStackTrace();
            }
        }

        return path;
    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * Lays out <filePath>/upload/<mediaType>/<filename>: for example, "/base", "contact" and
     * "a.vcf" give /base/upload/contact/a.vcf. mkdirs creates the directories without its result
     * being checked, and the file itself is left for the caller to write.
     */
    public static File createDefaultUploadPath(String filePath, String mediaType, String filename) {
        File resultPath = null;
        if (filePath == null) {

            KandyLog.w(TAG, "createDefaultUploadPath: basePath is null");

        } else if (mediaType == null) {

            KandyLog.w(TAG, "createDefaultUploadPath: mediaType is null");

        } else if (filename == null) {

            KandyLog.w(TAG, "createDefaultUploadPath: fil;ename is null");

        } else {
            File file = new File(filePath);
            file = new File(file, "upload");
            file = new File(file, mediaType);
            file.mkdirs();
            resultPath = new File(file, filename);
        }

        return resultPath;
    }

    /**
     * Lays out <filePath>/<phoneNumber>/<mediaType>[/thumbnail]/<filename>. With isThumbnail true,
     * "/base", "123", "image" and "p.jpg" give /base/123/image/thumbnail/p.jpg. Any null string
     * argument gives null.
     */
    public static File createDefaultDownloadPath(String filePath, String phoneNumber, String mediaType, boolean isThumbnail, String filename) {
        File resultPath = null;

        if (filePath == null) {

            KandyLog.w(TAG, "createDefaultDownloadPath: basePath is null");

        } else if (mediaType == null) {

            KandyLog.w(TAG, "createDefaultDownloadPath: mediaType is null");

        } else if (phoneNumber == null) {

            KandyLog.w(TAG, "createDefaultDownloadPath: username is null");

        } else if (filename == null) {

            KandyLog.w(TAG, "createDefaultDownloadPath: filename is null");

        } else {
            File file = new File(filePath);
            file = new File(file, phoneNumber);
            file = new File(file, mediaType);
            if (isThumbnail) {
                file = new File(file, "thumbnail");
            }
            file.mkdirs();
            resultPath = new File(file, filename);
        }

        return resultPath;
    }

    /**
     * Non-content Uris are returned unchanged. Content Uris from the document providers are first
     * rewritten to the underlying provider's Uri, then queried for the MediaStore DATA column. A
     * non-null value there becomes a file Uri; otherwise the rewritten content Uri is returned.
     * NewApi is suppressed because DocumentsContract is reached only after the KitKat check.
     */
    @SuppressLint("NewApi")
    public static Uri getRealPathFromUri(Uri contentUri) {
        Uri result = contentUri;
        String scheme = contentUri.getScheme();
        if (scheme != null && "content".equalsIgnoreCase(scheme)) {
            final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

            // The version test comes first, so isDocumentUri is never called below KitKat. Plain
            // content Uris skip the rewrite and go straight to the query.
            if (!isKitKat || !DocumentsContract.isDocumentUri(Kandy.getApplicationContext(), contentUri)) {
                // not a document Uri: it is queried as given
            } else if (isExternalStorageDocument(contentUri)) {

                final String docId = DocumentsContract.getDocumentId(contentUri);
                // Document ids have the form type:rest, so "primary:DCIM/a.jpg" maps to <external
                // storage>/DCIM/a.jpg. Any other volume type falls through to the query with the
                // original Uri.
                final String[] split = docId.split(":");
                final String type = split[0];

                KandyLog.d(TAG, "getRealPathFromURI: isExternalStorageDocument(contentUri): TRUE, contentUri is " + contentUri);

                if ("primary".equalsIgnoreCase(type)) {
                    String dataPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    KandyLog.d(TAG, "getRealPathFromURI:  type primary:  " + dataPath);
                    return Uri.fromFile(new File(dataPath));
                }

            } else if (isDownloadsDocument(contentUri)) {

                final String id = DocumentsContract.getDocumentId(contentUri);
                // The document id must be numeric here; Long.valueOf throws NumberFormatException
                // otherwise.
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

            } else if (isMediaDocument(contentUri)) {

                // An id such as "image:42" becomes row 42 of the external images collection. Types
                // other than image, video or audio leave the Uri as it is.
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri collectionUri = null;
                if ("image".equals(type)) {
                    collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    collectionUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (collectionUri != null) {
                    contentUri = ContentUris.withAppendedId(collectionUri, Long.valueOf(split[1]));
                }

            }

            // Only the first row is read. A provider without a DATA column leaves realPath null,
            // and the content Uri is kept.
            Cursor cursor = Kandy.getApplicationContext().getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String realPath = null;

                if (idx != -1) {
                    realPath = cursor.getString(idx);
                }

                cursor.close();

                if (realPath != null)
                    contentUri = Uri.fromFile(new File(realPath));
            }

            result = contentUri;
        }

        return result;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Uses only the path part, so it gives a usable file for file Uris such as those returned by
     * saveFile.
     */
    public File toFile(Uri uri) {
        return new File(uri.getPath());
    }

    /**
     * Returns null when external storage is not mounted.
     */
    public File getExternalFile(String fileName) {
        File file = null;
        File baseDir = getExternalStorageDir();
        if (baseDir != null) {
            file = new File(baseDir, fileName);
        }
        return file;
    }

    /**
     * Creates the parent directories of path, not path itself. mkdirs returns false both when they
     * already exist and when creation fails, and only the log shows which value it returned.
     */
    public void makeDirsInPath(File path) {
        if (path == null) {
            KandyLog.w(TAG, "makeDirsInPath: path is null");
        } else {
            File parent = new File(path.getParent());
            boolean isPathCreated = parent.mkdirs();
            KandyLog.d(TAG, "makeDirsInPath result: " + isPathCreated + "already exists or failed?");
        }
    }

    /**
     * A read-only mount also counts as available, so callers that write cannot rely on this check
     * alone.
     */
    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public File getExternalStorageDir() {
        File externalStorageDir = null;
        if (isExternalStorageAvailable()) {
            externalStorageDir = Environment.getExternalStorageDirectory();
        }
        return externalStorageDir;
    }
}
