/*
 * Response handler for uploads that also keeps its listener typed as a
 * KandyUploadProgressListener. The upload code can then report progress to the same object that
 * gets the final result.
 */
package com.ixroto.kandy.response;

import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Response of an upload: success carries no result; the listener also gets the upload progress
 * (see FilePart).
 */
public class UploadCallback extends ResponseRequest {

    private final KandyUploadProgressListener progressListener;

    public UploadCallback(KandyUploadProgressListener listener) {
        super(listener);
        this.progressListener = listener;
    }

    public KandyUploadProgressListener getProgressListener() {
        return progressListener;
    }
}
