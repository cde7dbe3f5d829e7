package com.ixroto.kandy.api.services.common;

/**
 * Holding all of kandy error status codes.
 */
public class KandyErrorCodes {

	// SERVER Side Error Codes (HTTP Based Error codes)

	public static final int INVALID = -1;

	/**
	 * The codes in the 200 to 501 range follow HTTP status numbers. The client codes sit in
	 * separate ranges. Every value in this class is distinct, and new codes must keep them that
	 * way, because callers compare codes by value.
	 */
	public static final int NO_ERROR = 200;

	public static final int MISSING_PARAMETER = 400;

	public static final int ACCESS_TOKEN_NOT_EXIST = 403;
	
	public static final int SERVER_LOGIC_ERROR = 401;

	public static final int JSON_PARSE_ERROR = 402;

	public static final int ACCESS_TOKEN_EXPIRED = 419;

	public static final int SDK_VERSION_NOT_SUPPORTED = 426;

	public static final int INTERNAL_ERROR = 501;

	public static final int SERVER_ERROR = 500;

	public static final int MEDIA_MAX_SIZE_EXCEEDED = 602;

	// Client Side Error Codes
	public static final int INVALID_USER = 005;

	public static final int ERROR_CERTIFICATE_NOT_TRUSTED = 6410;

	/**
	 * Error when downloading a media thumbnail failed.
	 */
	public static final int ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED = 20000;

	/**
	 * Location errors share the 3xxxx range.
	 */
	public static final int ERROR_CURRENT_LOCATION_PROVIDER_DISABLED = 30000;

	public static final int ERROR_CURRENT_LOCATION_ERROR = 30001;

	/**
	 * Error trying to retrieve presence information with invalid criterion argument
	 */
	public static final int ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE = 50000;

	/**
	 * Error trying to search with invalid search criteria
	 */
	public static final int ERROR_INVALID_SEARCH_STRING = 60000;

	/**
	 * Error when the SDK is not connected
	 */
	public static final int ERROR_NOT_CONNECTED = 1004;

	/**
	 * Error when trying to send sms in native format, if the format is incorrect it will return this error code.
	 */
	public static final int ERROR_INVALID_SMS_NATIVE_FORMAT = 40000;

	/**
	 * Error when the Event the client is trying to push is not supported.
	 */
	public static final int ERROR_EVENT_TYPE_NOT_SUPPORTED = 1005;

	/**
	 * Error when creating a group failed.
	 */
	public static final int ERROR_FAILED_TO_CREATE_GROUP = 80000;

	/**
	 * Group errors share the 8xxxx range with ERROR_FAILED_TO_CREATE_GROUP.
	 */
	public static final int ERROR_FAILED_TO_PARSE_GROUP_RESPONSE = 80001;

	public static final int ERROR_FAILED_DOWNLAOD_GROUP_THUMBNAIL = 80002;

	public static final int ERROR_FAILED_DOWNLAOD_GROUP_IMAGE = 80003;

	/**
	 * Error code when a download task could not be canceled
	 */
	public static final int ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK = 70000;

	/**
	 * Error code when a message download was canceled
	 */
	public static final int ERROR_MSG_DOWNLOAD_CANCELED = 70001;

	/**
	 * Error code when Kandy SDK is not initialize
	 */
	public static final int ERROR_KANDY_SDK_NOT_INITIALIZED = 1006;

	/**
	 * Response parsing and transfer errors use the 1000x range.
	 */
	public static final int RESPONSE_PARSE_ERROR_NO_FILE_EXISTS = 10000;
	public static final int RESPONSE_PARSE_ERROR_IO_ERROR = 10001;
	public static final int VALIDATION_DOWNLAOD_POLICY_FAILED = 10002;
	public static final int MESSAGE_ALREADY_TRANSFERING = 10003;
	/**
	 * This shares the 6xxxx range with ERROR_INVALID_SEARCH_STRING, which is 60000.
	 */
	public static final int ERROR_ILLEGAL_ARGUMENT = 60001;
}
