/*
 * Streams a response body into a given file and reports progress updates, then either the file's
 * Uri or an error, through the progress listener. readStream is the only entry point;
 * parseResponse throws because JSON parsing is not used. A progress update is sent only when the
 * whole-number percentage changes. Interruption of the reading thread cancels the download: the
 * streams are closed, CANCELED progress is sent, the file is deleted and a failure is reported.
 */
package com.ixroto.kandy.response;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.TransferProgress;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Simple file download.
 */
public class DownloadCallback extends ResponseRequest {
	private static final String					TAG		= DownloadCallback.class.getSimpleName();
	private File								file;
	private KandyResponseProgressListener		progressListener;
	/**
	 * One instance is updated in place and passed on every update, so listeners see the same
	 * object each time.
	 */
	private TransferProgress 					transferProgress;

	public DownloadCallback(final KandyResponseProgressListener listener,
			final File downloadFile) {
		super(listener);
		this.file = downloadFile;
		this.progressListener = listener;
		transferProgress = new TransferProgress();
	}

	@Override
	public void parseResponse(JSONObject response) {
		// not used
		throw new UnsupportedOperationException();
	}

	@Override
	public void readStream(InputStream stream, long contentLength) {
		transferProgress.setByteExpected(contentLength);
		Uri uri = null;
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(this.file);
			int count;
			final byte[] buffer = new byte[1024];
			// A float total makes the division fractional. Example: 512 of 2048 bytes gives 0.25,
			// which becomes 25 percent.
			float total = 0;
			// Starts at -1 so the first chunk always sends an update, even at 0 percent.
			int lastPercents = -1;
			while ((count = stream.read(buffer)) > 0) {
				// Checked once per chunk after a read returns, so this check does not end a read
				// that is blocked.
				if (Thread.currentThread().isInterrupted()) {
					KandyLog.d(TAG,"parseResponse:read: interrupted download thread was interrupted ");
					stream.close();
					output.flush();
					output.close();
					transferProgress.setState(KandyTransferState.CANCELED);
					progressListener.onProgressUpdate(transferProgress);
					boolean isDeleted = file.delete();
					String deleted;
					if(isDeleted)
					{
						deleted ="File deleted successfully";
					}
					else
					{
						deleted ="Failed to delete the file";
					}
					// The message records whether the partial file was removed.
					progressListener.onRequestFailed(KandyErrorCodes.ERROR_MSG_DOWNLOAD_CANCELED,"Download canceled "+deleted);
					return;
				}

				output.write(buffer, 0, count);
				total += count;
				final int percentage = (int) ((total / contentLength) * 100);

				// Example: a 1 MB body read in 1024-byte chunks takes about 1024 reads but sends
				// only about 100 updates.
				if (lastPercents != percentage) {
					transferProgress.setState(KandyTransferState.IN_PROGRESS);
					transferProgress.setByteTransfer((long) total);
					transferProgress.setProgress(percentage);
					progressListener.onProgressUpdate(transferProgress);
				}

				lastPercents = percentage;
			}
			stream.close();
			output.flush();
			output.close();
			// The Uri is built only after the whole body was written and both streams were closed.
			uri = Uri.fromFile(this.file);
		}
		catch (FileNotFoundException io) {
			// Opening the output failed, so there is no output to close and no partial file to
			// delete.
			io.printStackTrace();
			closeQuietly(stream);
			progressListener.onRequestFailed(KandyErrorCodes.RESPONSE_PARSE_ERROR_NO_FILE_EXISTS, io.getMessage());
			return;
		}
		catch (IOException ir) {
			// A read or write failed mid-way. Both streams are closed and the partial file is
			// deleted before the failure is reported.
			ir.printStackTrace();
			closeQuietly(output);
			closeQuietly(stream);
			file.delete();
			progressListener.onRequestFailed(KandyErrorCodes.RESPONSE_PARSE_ERROR_IO_ERROR, ir.getMessage());
			return;
		}
		progressListener.onRequestSucceded(uri);
	}

	/**
	 * Errors on close are only logged, so the failure reported to the listener stays the original
	 * one.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}
		catch (IOException e) {
			KandyLog.d(TAG, "closeQuietly: " + e.getMessage());
		}
	}
}
