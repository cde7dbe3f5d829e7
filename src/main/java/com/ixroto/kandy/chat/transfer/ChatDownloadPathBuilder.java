/*
 * Builds the download file location for a one-to-one chat attachment from a base directory, the
 * sender's URI, the media type and a file name, and returns that same base directory for uploads.
 * FileUtils.createDefaultDownloadPath assembles the final path from these parts.
 */
package com.ixroto.kandy.chat.transfer;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyChatDownloadPathBuilder;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.storage.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * This class used to determine path for download and for upload
 *
 */
public class ChatDownloadPathBuilder implements IKandyChatDownloadPathBuilder {

    private File directory;

    public ChatDownloadPathBuilder(File downloadPath) {

        if (downloadPath == null )
        {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }

        this.directory = downloadPath;
    }

    @Override
    public File downloadAbsolutPath(KandyRecord sender, KandyRecord recipient,
            IKandyFileItem fileItem, boolean isPreview) {

        File downloadPath = null;

        // With sender, recipient and item all null, the base directory itself is returned.
        // Otherwise sender and fileItem must be non-null, and recipient is not used.
        if(sender == null && recipient == null && fileItem == null) {
            downloadPath = directory;
        } else {

            String downloadPathStr = directory.getAbsolutePath();
            String userFolder = sender.getUri();
            // Locale.ENGLISH keeps the folder name the same on any device locale; for example,
            // FILE becomes "file".
            String typeFolder = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
            String fileName = fileItem.getDisplayName();

            // Without a display name the file is named "<server UUID>.<extension>", taking the
            // extension from the item or, failing that, from its MIME type.
            if(fileName == null) {
                String fileExtension = fileItem.getFileExtension();
                fileName = fileItem.getServerUUID().toString()+".";
                if(fileExtension != null) {
                    fileName += fileExtension;
                } else {
                    fileName += MimeTypes.mimeToExtension(fileItem.getMimeType());
                }
            }

            fileName = lastPathSegment(fileName, fileItem);

            downloadPath =
                    FileUtils.createDefaultDownloadPath(downloadPathStr, userFolder, typeFolder, isPreview,fileName);
        }

        return downloadPath;
    }

    @Override
    public File uploadAbsolutePath() {
        return directory;
    }

    private static String lastPathSegment(String fileName, IKandyFileItem fileItem) {
        // Keeps only the last path segment, so "a/b.txt" becomes "b.txt". An empty name, "." or
        // ".." is replaced by the server UUID.
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            name = fileItem.getServerUUID().toString();
        }
        return name;
    }

}
