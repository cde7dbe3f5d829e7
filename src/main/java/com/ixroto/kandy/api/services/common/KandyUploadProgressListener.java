/*
 * Unlike the download listener, success here carries no file URI; it reuses the no-data
 * onRequestSucceded of KandyResponseListener.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Listener of an upload: progress updates, then success or failure.
 */
public interface KandyUploadProgressListener extends KandyResponseListener {

    void onProgressUpdate(IKandyTransferProgress progress);
}
