/*
 * Media item backed by a file. It exposes local data and thumbnail URIs, transfer progress, size
 * and timestamps, plus a server UUID that callers can set.
 */
package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.chat.transfer.TransferProgress;

import java.util.UUID;

public interface IKandyFileItem extends IKandyMediaItem {

	public String getFileExtension();
	public String getTitle();
	public String getDisplayName();
	public Uri getLocalDataUri();
	public Uri getLocalThumbnailUri();
	public TransferProgress getTransferProgress();
	public long   getDateAdded();
	public long   getDateModified();
	public long   getMediaSize();
    public UUID getServerUUID();
    public void setServerUUID(UUID serverUUID);
}
