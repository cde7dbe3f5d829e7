/*
 * Builds the download file location for a group attachment from the base directory, the fixed
 * folder "goups", the lowercase media type and a file name, with previews given a ".jpg" name. The
 * group argument is not used, so every group shares one folder per media type.
 */
package com.ixroto.kandy.chat.transfer;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.groups.IKandyGroupDownloadPathBuilder;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.storage.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * This class used to determine path for download in group cases
 * 
 */
public class GroupDownloadPathBuilder implements IKandyGroupDownloadPathBuilder {

    private File directory;

    public GroupDownloadPathBuilder(File downloadPath) {

        // Only null is rejected; a path that points to a file is not detected here.
        if (downloadPath == null )
        {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }

        this.directory = downloadPath;
    }

    @Override
    public File downloadAbsolutPath(KandyGroup group,
            IKandyFileItem fileItem, boolean isPreview) {

        String downloadPathStr = directory.getAbsolutePath();
        // Locale.ENGLISH keeps the folder name independent of the device locale.
        String typeFolder = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String mimeType = fileItem.getMimeType();
        String fileName = fileItem.getDisplayName();
        // Previews swap the last extension for ".jpg", e.g. "clip.mp4" becomes "clip.jpg"; a name
        // without a dot is kept. A preview with no display name is named "<server UUID>.jpg".
        if(isPreview) {
            if(fileName == null) {
                fileName = fileItem.getServerUUID().toString() + ".jpg";
            }
            int dotIndex = fileName.lastIndexOf(".");
            if(dotIndex != -1) {
                fileName = fileName.substring(0, dotIndex)+".jpg"; 
            }
        } else {
            // Without a display name a full file is named "<server UUID>.<extension>", with the
            // extension taken from the item or else from its MIME type.
            if(fileName == null) {
                String fileExtension = fileItem.getFileExtension();
                fileName = fileItem.getServerUUID().toString()+".";
                if(fileExtension != null) {
                    fileName += fileExtension;
                } else {
                    fileName += MimeTypes.mimeToExtension(mimeType);
                }
            }
        }

        fileName = lastPathSegment(fileName, fileItem);

        String groupId = "goups";

        File path = FileUtils.createDefaultDownloadPath(downloadPathStr, groupId, typeFolder, isPreview,fileName);

        return path;
    }

    private static String lastPathSegment(String fileName, IKandyFileItem fileItem) {
        // Keeps only the final segment, so "x/../y.jpg" gives "y.jpg". An empty name, "." or ".."
        // falls back to the server UUID with no extension.
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            name = fileItem.getServerUUID().toString();
        }
        return name;
    }
}
