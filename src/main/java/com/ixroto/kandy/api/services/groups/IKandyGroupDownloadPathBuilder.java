/*
 * Hook that chooses the target file for each group, file item and preview flag, so previews and
 * full images can be stored apart.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;

import java.io.File;

/**
 * Gives the local file a group's image (or its preview) is downloaded to.
 */
public interface IKandyGroupDownloadPathBuilder {

    public File downloadAbsolutPath(KandyGroup group, IKandyFileItem fileItem, boolean isPreview);
}
