/*
 * Hook that supplies file locations. The download path can depend on sender, recipient, item and
 * preview flag, while all uploads use one folder.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.io.File;

/**
 * Gives the local file a chat media item (or its preview) is downloaded to, and the folder files
 * to upload are written to.
 */
public interface IKandyChatDownloadPathBuilder {

    public File downloadAbsolutPath(KandyRecord sender, KandyRecord recipient, IKandyFileItem fileItem, boolean isPreview);
    public File uploadAbsolutePath();
}
