package com.ixroto.kandy.http;

import android.text.TextUtils;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.BaseRequest;
import com.ixroto.kandy.response.DownloadCallback;
import com.ixroto.kandy.response.ResponseStatus;
import com.ixroto.kandy.response.UploadCallback;
import com.ixroto.kandy.network.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpExecutor is a holder for executing http request asynchronously.
 */
public class HttpExecutor {
	private static final String TAG = HttpExecutor.class.getSimpleName();

	/**
	 * Executes the request which specified in passed argument asynchronously.
	 * @param priority - the priority by which thread will be selected for executing the request
	 * @param method - the method will be used by request
	 * @param baseUrl - base url of the request
	 * @param path - path of the request
	 * @param params - query parameters of the request
	 * @param body - body will be used by request
	 * @param response - instance of BaseRequest which will be perform on response of the request
	 */
	public static final void executeAsync(final CancelableExecutor.Priority priority, final HttpMethod method, final String baseUrl,
			final String path, final QueryParams params, final JSONObject body, final BaseRequest response) {

        ExecutorService executor = ExecutorSelector.selectExecutor(priority);

		// Each case submits its own method constant. Any other method is never submitted and is
		// only logged.
		switch (method) {
		case DELETE:
			executor.execute(new Runnable() {

				@Override
				public void run() {
					executeRequest(HttpMethod.DELETE, baseUrl, path, params, body, response);
				}
			});
			return;
		case GET:
			executor.execute(new Runnable() {

				@Override
				public void run() {
					executeRequest(HttpMethod.GET, baseUrl, path, params, body, response);
				}
			});
			return;
		case POST:
			executor.execute(new Runnable() {

				@Override
				public void run() {
					executeRequest(HttpMethod.POST, baseUrl, path, params, body, response);
				}
			});
			return;
		case PUT:
			executor.execute(new Runnable() {

				@Override
				public void run() {
					executeRequest(HttpMethod.PUT, baseUrl, path, params, body, response);
				}
			});
			return;
		}

		KandyLog.w(TAG, "executeAsync:  UnKnown method type");
	}

	/**
	 * Executes the request which specified in passed argument synchronously.
	 * @param method - the method will be used by request
	 * @param baseUrl - base url of the request
	 * @param path - path of the request
	 * @param params - query parameters of the request
	 * @param body - body will be used by request
	 * @param callback - instance of BaseRequest which will be perform on response of the request
	 */
	public static final void executeRequest(final HttpMethod method, final String baseUrl,
			final String path, final QueryParams params, final JSONObject body,
			final BaseRequest callback) {
		// Runs on the calling thread with no file part. The asynchronous helpers wrap this in a
		// pool task.
		performRequest(method, baseUrl, path, params, body, null, callback, true);
	}

	public static final void post(final String baseUrl, final String path,
								  final QueryParams params, final JSONObject body,
								  final BaseRequest callback) {
		// Always uses the shared request pool and is not registered under a UUID, so cancel cannot
		// reach it.
		RequestExecutor.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				executeRequest(HttpMethod.POST, baseUrl, path, params, body, callback);
			}
		});
	}

	/**
	 * Try to sent a cancel signal to the executor on specified uuid of message
	 * @param uuid - uuid of message either download or upload
	 * @param listener - cancel status callback
	 */
	public static final void cancel(UUID uuid, KandyResponseCancelListener listener) {
		// Only tasks started through download or upload are registered, so any other UUID reports
		// failure to the listener.
		RequestExecutor.getInstance().cancel(uuid, listener);
	}

	public static final void download(final UUID uuid, final String baseUrl,
										 final String path, final QueryParams params, final JSONObject body,
										 final BaseRequest callback) {
		KandyLog.d(TAG, "HttpRequestMasterExecutor.getInstance().download(): uuid: " + uuid);

		// Registered under uuid so cancel can interrupt the download.
		RequestExecutor.getInstance().execute(uuid, new Runnable() {

			@Override
			public void run() {
				executeRequest(HttpMethod.GET, baseUrl, path, params, body, callback);
			}

		});
	}

	/**
	 * Executes the request which specified in passed argument asynchronously, and add executed thread to future list
	 * @param uuid - uuid of message either download or upload
	 * @param baseUrl - base url of the request
	 * @param path - path of the request
	 * @param params - query parameters of the request
	 * @param body - body will be used by request
	 * @param file - what kind file will be uploaded, encapsulated by FilePart
	 * @param callback - instance of BaseRequest which will be perform on response of the request
	 */
	public static final void upload(final UUID uuid, final String baseUrl,
							  		final String path, final QueryParams params, final JSONObject body,
							  		final File file,  final BaseRequest callback) {
		// Registered under uuid so cancel can interrupt the upload. The file goes as a POST file
		// part.
		RequestExecutor.getInstance().execute(uuid, new Runnable() {

			@Override
			public void run() {
				performRequest(HttpMethod.POST, baseUrl, path, params, body, file, callback, true);
			}
		});
	}

	private static final HttpRequest buildRequest(final HttpMethod method, final String baseUrl,
			  						   			   final String path, final JSONObject body,
			  						   			   final File file, final BaseRequest callback) {
		HttpRequest request = new HttpRequest(baseUrl, path);
		request.setMethod(method);
		
		// The JSON headers are set only when a body exists. Without a body no Content-Type is
		// sent.
		if (body != null) {
			request.addHeader("accept", "application/json");
			request.addHeader("Content-Type", "application/json");
			request.setBody(body.toString());
		}
		
		if (file != null) {
			// A non-null file requires an UploadCallback, or the cast throws ClassCastException.
			request.setFilePart(new FilePart(file, ((UploadCallback)callback).getProgressListener()));
		}
		
		return request;
	}

	private static final void performRequest(final HttpMethod method, final String baseUrl,
			  								 final String path, final QueryParams params, final JSONObject body,
			  								 final File file, final BaseRequest callback, boolean checkConnection) {
		// Only pairs request and response log lines. Two requests in the same millisecond share an
		// id.
		long requestId = System.currentTimeMillis();

		// The access token must be in the "key" query parameter. Without it the request fails with
		// 510 and nothing is sent.
		if (hasAccessToken(params) == false) {
			KandyLog.e(TAG, "execute:  error:" + "invalid access token");

			if (callback != null) {
				callback.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// Mutates the caller's QueryParams, so reusing the same instance appends another
		// client_timestamp pair.
		params.add("client_timestamp", ""+System.currentTimeMillis());

		// Pairs encode in insertion order. For example, path "users/me" with key=abc and timestamp
		// 123 gives "users/me?key=abc&client_timestamp=123".
		String fullUrl = path + "?" + params.encode();
		// The query string carries the access token, so only the path is logged
		KandyLog.d(TAG, "requestId: " + requestId +" execute: method: " + method + " URL: " + baseUrl + "/" + path + " body: " + body);

		// String concatenation never yields null, so only a null baseUrl takes the missing URL
		// branch.
		if ((baseUrl != null) && (fullUrl != null)) {
			// From here on callback is used without a null check, so it must be non-null for a
			// sent request.
			HttpRequest request = buildRequest(method, baseUrl, fullUrl, body, file, callback);
			try {
				request.execute();

				final int responseCode = request.getResponseCode();
				final String responseReason = request.getResponseReason();
				final String responseData = request.getResponseData();

				KandyLog.d(TAG, "requestId: " + requestId +" execute:  responseCode: " + responseCode + " responseReason: " + responseReason + " responseBody: " + responseData);

				// Initialize common vars for the server response
				int status = 501;
				String message = "";

				// Only 200 can succeed. 403, 419, 426 and 6410 first notify the connect-service
				// listener, then fail with the HTTP code and reason.
				if (responseCode == 200) {
					// A file response requires a DownloadCallback.
					if (request.isFileResponse()) {
						((DownloadCallback)callback).readStream(request.getResponseStream(), request.getContentLength());
					} else if (responseData != null) {
						try {
							JSONObject response = new JSONObject(responseData);
							// getInt throws JSONException when "status" is absent, and that is
							// reported as a failure.
							status = response.getInt("status");
							if (response.has("message"))
								message = response.getString("message");

							// HTTP 200 is not enough: only an application status equal to OK
							// counts as success.
							boolean isSuccess = (status == ResponseStatus.OK.getCode()) ? true : false;
							if (isSuccess == false) {
								callback.onRequestFailed(status, message);
							} else {
								// "result" is optional, and null is passed when it is missing.
								callback.onRequestSucceeded(response.has("result") ? response.getJSONObject("result") : null);
							}
						} catch (JSONException e) {
							KandyLog.e(TAG, "execute:  " + e.getLocalizedMessage(), e);
							callback.onRequestFailed(status, message + " " + e.getLocalizedMessage());
						}
					} else {
						callback.onRequestFailed(501, "empty json on response: "+responseCode +" responseData:" + responseData);
					}
				} else if (responseCode == 403) {
					((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getNotificationListener()).onInvalidUser(responseData == null ? "" : responseData);
					callback.onRequestFailed(responseCode, responseReason);
				} else if (responseCode == 419) {
					((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getNotificationListener()).onSessionExpired(responseData == null ? "" : responseData);
					callback.onRequestFailed(responseCode, responseReason);
				} else if (responseCode == 426) {
					((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getNotificationListener()).onSDKNotSupported(responseData == null ? "" : responseData);
					callback.onRequestFailed(responseCode, responseReason);
				} else if (responseCode == 6410) {
					((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getNotificationListener()).onCertificateError(responseReason);
					callback.onRequestFailed(responseCode, responseReason);
				} else if (responseData != null) {
					try {
						JSONObject response = new JSONObject(responseData);
						// Other codes with a JSON body pass the parsed body to the callback. An
						// unparsable body becomes 501 with the raw data in the message.
						callback.onRequestFailedWithBody(responseCode, responseReason, response);
						return;
					} catch (JSONException e1) {
						String errorMessage = "failed create json from response:"+responseCode +" responseData:" + responseData;
						KandyLog.w(TAG, "execute:  " + e1.getLocalizedMessage() + " " + "responseReason:" + errorMessage, e1);
						callback.onRequestFailed(501, errorMessage);
					}
				} else {
					callback.onRequestFailed(responseCode, responseReason);
				}

			} catch (IllegalArgumentException e) {
				KandyLog.e(TAG, "execute: IllegalArgumentException: " + e.getLocalizedMessage(), e);
				callback.onRequestFailed(501, "http execution failed " + e.getLocalizedMessage());
			} catch (KandyTransferDataCanceledException e) {
				KandyLog.e(TAG, "excecute: KandyTransferDataCanceledException: " + e.getLocalizedMessage(), e);
				callback.onRequestFailed(501, "http execution failed " + e.getLocalizedMessage());
			} catch (IOException e) {
				KandyLog.e(TAG, "excecute: IOException: " + e.getLocalizedMessage(), e);
				// I/O failures report 1408 with the exception message. Cancellation and bad
				// arguments report 501.
				callback.onRequestFailed(1408, e.getLocalizedMessage());
			}
		} else {
			KandyLog.e(TAG, "execute:  error:" + "failed to send request cause missing URL");

			if (callback != null) {
				callback.onRequestFailed(501, "failed to send request cause missing URL");
			}
		}
	}

	private static boolean hasAccessToken(QueryParams params) {
		// An empty value counts the same as a missing token.
		return params != null && TextUtils.isEmpty(params.get("key")) == false;
	}

	public static final void get(final String baseUrl, final String path,
								  final QueryParams params, final JSONObject body,
								  final BaseRequest callback) {
		RequestExecutor.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				executeRequest(HttpMethod.GET, baseUrl, path, params, body, callback);
			}
		});
	}

	public static final void put(final String baseUrl, final String path,
			final QueryParams params, final JSONObject body,
			final BaseRequest callback) {
		RequestExecutor.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				executeRequest(HttpMethod.PUT, baseUrl, path, params, body, callback);
			}
		});
	}

	public static final void delete(final String baseUrl, final String path,
			final QueryParams params, final JSONObject body,
			final BaseRequest callback) {
		RequestExecutor.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				executeRequest(HttpMethod.DELETE, baseUrl, path, params, body, callback);
			}
		});
	}

}
