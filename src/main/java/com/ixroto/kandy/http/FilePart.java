/*
 * Multipart file body that streams the file in 4096-byte chunks and reports progress along the
 * way. Each writeTo builds a fresh TransferProgress and opens the file anew, so a retried write
 * reports again from zero. After each read the thread's interrupt flag is checked: if set, a
 * CANCELED state is reported and the upload aborts with an exception. Otherwise the chunk is
 * written and a progress update is sent when the whole-number percentage changes.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.chat.transfer.TransferProgress;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file of an upload. While the file is written to the request, the listener gets a progress
 * update each time the whole percentage changes; an interrupted (canceled) upload stops with
 * KandyTransferDataCanceledException.
 */
public class FilePart extends FileBody {

    private final KandyUploadProgressListener progressListener;

    public FilePart(File file, KandyUploadProgressListener progressListener) {
        super(file);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        TransferProgress transferProgress = new TransferProgress();
        long expected = getContentLength();
        transferProgress.setByteExpected(expected);
        // The stream is closed in the finally block even when the cancel exception is thrown.
        InputStream in = new FileInputStream(getFile());
        try {
            byte[] buffer = new byte[4096];
            long total = 0;
            // Starting at -1 makes the first chunk always produce an update, even at 0%.
            int lastPercents = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked after a read but before writing it, so the chunk read when cancellation
                // is seen is never sent. isInterrupted leaves the flag set for the caller.
                if (Thread.currentThread().isInterrupted()) {
                    transferProgress.setState(KandyTransferState.CANCELED);
                    notifyProgress(transferProgress);
                    throw new KandyTransferDataCanceledException("Upload canceled");
                }
                out.write(buffer, 0, count);
                total += count;
                // For a 10000-byte file the updates are 40 after 4096 bytes, 81 after 8192 and 100
                // after 10000. An unknown or zero length reports 100 from the first chunk. The
                // product is computed as a long.
                int percentage = expected > 0 ? (int) (total * 100 / expected) : 100;
                if (percentage != lastPercents) {
                    transferProgress.setState(KandyTransferState.IN_PROGRESS);
                    transferProgress.setByteTransfer(total);
                    transferProgress.setProgress(percentage);
                    notifyProgress(transferProgress);
                    lastPercents = percentage;
                }
            }
            // Flushed only on normal completion; a canceled write ends without a flush.
            out.flush();
        } finally {
            in.close();
        }
    }

    private void notifyProgress(TransferProgress transferProgress) {
        if (progressListener != null) {
            progressListener.onProgressUpdate(transferProgress);
        }
    }
}
