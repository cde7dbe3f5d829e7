package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.chat.transfer.GroupDownloadPathBuilder;
import com.ixroto.kandy.storage.FileUtils;

import java.io.File;

/**
 * This class represents the group settings.
 *
 */
public class KandyGroupSettings {

	/**
	 * Relative folder name, for example "Kandy/media" where the separator is "/", passed to
	 * FileUtils.getExternalFile.
	 */
	private static final String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() +
			File.separator + "media";

	private File downloadMediaPath;
	private IKandyGroupDownloadPathBuilder downloadMediaPathBuilder;

	/**
	 * Group images auto-download only on WIFI unless the application changes this.
	 */
	private ConnectionType autoDownloadGroupImage = ConnectionType.WIFI;


	public KandyGroupSettings() {
		//Set the default download path
		downloadMediaPath = getDefaultDownloadMediaPath();
		// The path and the builder start from the same default folder, so both getters agree until
		// one of the setters is used.
		downloadMediaPathBuilder = new GroupDownloadPathBuilder(getDefaultDownloadMediaPath());
	}

	private File getDefaultDownloadMediaPath() {

		return FileUtils.getInstance().getExternalFile(GROUP_MEDIA_FOLDER);
	}

	/**
	 * This method gets the connection type which is defined by
	 * the application
	 * for the group images to be automatically downloaded to the device
	 * upon a change in the group image.
     * <p>By default, group images are only automatically downloaded on WIFI.
	 *
	 * @return the type of network connection in which the images will download
	 */
	public ConnectionType getAutoDownloadGroupImageConnectionType() {

		return autoDownloadGroupImage;
	}


	/**
	 * This method gets the path where the files will be downloaded to.
	 *
	 * @return The path to the folder where files will be downloaded to.
	 */
	public File getDownloadMediaPath() {
		return downloadMediaPath;
	}


	/**
	 * Get the download path builder to download the files.
	 * @return the builder interface
	 */
	public IKandyGroupDownloadPathBuilder getDownloadMediaPathBuilder() {
		return downloadMediaPathBuilder;
	}
	


	/**
	 * This method sets the connection type used to automatically
	 * download group images upon changes. By default, group images
	 * are only automatically downloaded on WIFI.
	 *
	 * @param e the type of connection to automatically download the images
	 */
	public void setAutoDownloadGroupImageConnectionType(ConnectionType e) {

		this.autoDownloadGroupImage = e;
	}

	/**
	 * This method sets the builder of the paths where the files will be downloaded to.
	 *
	 * This method is the same as {@link #setDownloadMediaPath(java.io.File)},
	 * however, this enables to set different download path per group.
	 * Use {@link #setDownloadMediaPath(java.io.File)} for setting one
	 * download path for all groups
	 *
	 * @param mediaPathBuilder The builder of the paths where files will be downloaded to.
	 * @throws IllegalArgumentException when the builder is null
	 */
	public void setDownloadMediaPath(final IKandyGroupDownloadPathBuilder mediaPathBuilder) {

		if(mediaPathBuilder == null)
		{
			throw new IllegalArgumentException("Invalid path, may be path to file"
					+ " and not to direcotory");
		}

		// Only the builder changes here. getDownloadMediaPath keeps its old value, so the two may
		// then point to different folders.
		this.downloadMediaPathBuilder = mediaPathBuilder;

	}

	/**
	 * This method sets the path where the files will be downloaded to.
	 *
	 * This method sets one download path for all groups.
	 * See {@link #setDownloadMediaPath(IKandyGroupDownloadPathBuilder)}
	 * for setting different download paths per group.
	 *
	 * @param mediaPath The path to the folder where files will be downloaded to.
	 * @throws IllegalArgumentException when the path is a file
	 */
	public void setDownloadMediaPath(final File mediaPath) {

		// isFile is false for a path that does not exist yet, so a folder that still has to be
		// created is accepted.
		if(mediaPath.isFile())
		{
			throw new IllegalArgumentException("Invalid path, may be path to file"
					+ " and not to direcotory");
		}

		this.downloadMediaPath = mediaPath;
		// The builder is replaced as well, so a per-group builder set earlier is dropped.
		// Whichever setter runs last decides where files go.
		downloadMediaPathBuilder = new GroupDownloadPathBuilder(mediaPath);
	}
}
