package com.ixroto.kandy.response;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * A request callback that reports success without a result.
 */
public class ResponseRequest extends BaseRequest {
	/**
	 * parseResponse casts the listener to KandyResponseListener, so any other listener type throws
	 * ClassCastException there.
	 */
	public ResponseRequest(KandyBaseResponseListener listener) {
		super(listener);
	}

	/**
	 * Read the stream directly
	 *
	 * @param contentLength
	 *            Content length in bytes
	 * @param stream
	 *            Stream which the request need to read
	 */
	public void readStream(final InputStream stream, final long contentLength) {
		// Only subclasses that read raw bodies, such as DownloadCallback, override this method.
		throw new UnsupportedOperationException();
	}

	/**
	 * Parse the response object
	 * 
	 * @param span
	 *            JSONObject object which need to be parsed
	 */
	@Override
	public void parseResponse(final JSONObject span) {
		// The response body is ignored; success carries no result.
		if(listener != null)
		((KandyResponseListener) listener).onRequestSucceded();
	}
}
