/*
 * Progress comes as IKandyTransferProgress objects. Success gives the stored file's Uri, and
 * failure gives the inherited code and message.
 */
package com.ixroto.kandy.api.services.common;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Listener of a download: progress updates, then the URI of the stored file.
 */
public interface KandyResponseProgressListener extends KandyBaseResponseListener {

    void onProgressUpdate(IKandyTransferProgress progress);

    void onRequestSucceded(Uri fileUri);
}
