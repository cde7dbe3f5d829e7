package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.transfer.ChatDownloadPathBuilder;
import com.ixroto.kandy.storage.FileUtils;

import java.io.File;

public class KandyChatSettings {

    //defines maximum text message in conversation
    public static final           int                 MESSAGE_TEXT_MAX_SIZE  = 1;
    //defines maximum media message
    public static final           int                 MESSAGE_MEDIA_MAX_SIZE = 20;
    //defines default automatically downloading thumbnail size for media
    public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE =
            KandyThumbnailSize.MEDIUM;
    // defines path for media messages
    private static final String MESSAGE_MEDIA_FOLDER = Kandy.class.getSimpleName() + File
            .separator + "media";

    /**
     * The builder and the path start from the same default folder, "Kandy" + separator + "media"
     * (e.g. Kandy/media) under FileUtils' external location. Each field asks FileUtils separately.
     */
    private IKandyChatDownloadPathBuilder downloadMediaPathBuilder =
            new ChatDownloadPathBuilder(getDefaultDownloadMediaPath());

    private File downloadMediaPath = getDefaultDownloadMediaPath();

    //max media size in megabytes
    private int mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;

    /**
     * Default connection type for automatic media download. The setter accepts null without a
     * check.
     */
    private ConnectionType
            autoDownloadMediaConnectionType = ConnectionType.WIFI;
    private KandyThumbnailSize autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;

    /**
     * Called from field initializers before any constructor body runs. It relies only on the
     * static MESSAGE_MEDIA_FOLDER, which is already set by then.
     */
    private File getDefaultDownloadMediaPath() {
        return FileUtils.getInstance().getExternalFile(MESSAGE_MEDIA_FOLDER);
    }

    /**
     *
     * @return connection type to establish automatically download
     */
    public ConnectionType getAudoDownloadMediaConnectionType() {
        return autoDownloadMediaConnectionType;
    }

    /**
     * Media items received in this thumbnail size will be downloaded automatically.
     *
     * @return type of thumbnail size when you want to download it automatically
     */
    public KandyThumbnailSize getAutoDownloadThumbnailSize() {
        return autoDownloadThumbnailSize;
    }

    /**
     * Get the media chat item download path.
     * <p/>
     * If not set then default path will be used.
     *
     * @return media chat items download path
     */
    @Deprecated
    public File getDownloadMediaPath() {
        return downloadMediaPath;
    }

    /**
     * Returns builder's instance that builds path to store downloaded files
     * into specific folders.
     *
     * @return instance of builder
     */
    public IKandyChatDownloadPathBuilder getDownloadMediaPathBuilder() {
        return downloadMediaPathBuilder;
    }

    /**
     * Maximum media size value in mb.
     */
    public int getMediaMaxSize() {
        return mediaMaxSize;
    }

    /**
     * Set autoDownloadMediaOnConnectionType
     */
    public void setAutoDownloadMediaConnectionType(ConnectionType
                                                           autoDownloadMediaOnConnectionType) {
        this.autoDownloadMediaConnectionType = autoDownloadMediaOnConnectionType;
    }

    /**
     * Set Media's preferable size that will be force downloading
     *
     * @param thumbnailSize type of media message size.
     */
    public void setAutoDownloadThumbnailSize(KandyThumbnailSize thumbnailSize) {
        // Stored as given; null is not rejected.
        autoDownloadThumbnailSize = thumbnailSize;
    }

    /**
     * Set the builder of the media chat item download path.
     *
     * @param downloadMediaPathBuilder
     * @throws IllegalArgumentException if the builder is null
     */
    public void setDownloadMediaPath(IKandyChatDownloadPathBuilder downloadMediaPathBuilder) {
        // Only the builder changes here. The deprecated getDownloadMediaPath keeps returning the
        // previous File.
        if (downloadMediaPathBuilder == null) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        this.downloadMediaPathBuilder = downloadMediaPathBuilder;
    }

    /**
     * Set media chat item download path.
     * <p/>
     * If not set then default path will be used.
     *
     * @param downloadMediaPath
     * @throws IllegalArgumentException if path points to file not to directory
     */
    @Deprecated
    public void setDownloadMediaPath(File downloadMediaPath) {
        // A null argument throws NullPointerException here. A path that does not exist yet passes,
        // since isFile is false for it.
        if (downloadMediaPath.isFile()) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        this.downloadMediaPath = downloadMediaPath;
        // Rebuilds the builder so the deprecated path and the builder point to the same folder.
        this.downloadMediaPathBuilder = new ChatDownloadPathBuilder(downloadMediaPath);
    }

    /**
     * Maximum media size value in mb.
     *
     * @param maxSize media size
     * @throws KandyIllegalArgumentException when max file size is negative or bigger than KandyChatSettings.MESSAGE_MEDIA_MAX_SIZE
     */
    public void setMediaMaxSize(int maxSize) throws KandyIllegalArgumentException {
        // Accepts 0 to 20 inclusive, so 0 itself is allowed.
        if (maxSize < 0 || maxSize > MESSAGE_MEDIA_MAX_SIZE) {
            throw new KandyIllegalArgumentException("Media max size exceeded");
        }
        this.mediaMaxSize = maxSize;
    }
}
