/*
 * Groups the fixed strings and numbers shared across the implementation: REST path prefixes, HTTP
 * status codes, server result codes, URL suffixes, topic names, and the event type names carried
 * in internal JSON messages. Each group is a static nested class of public constants. The outer
 * class is final and has a private constructor, so it serves only as a namespace.
 */
package com.ixroto.mobile.impl.utilities;

/**
 * Some implementation specific constants used inside the implementation
 *
 */
public final class ImplementationConstants {

	/**
	 * Private, so the class is never instantiated and only its constants are used.
	 */
	private ImplementationConstants() {
	}

	/**
	 * The user and anonymous REST paths differ only in their last segment, and both begin and end
	 * with a slash.
	 */
	public static final String REST_SERVICE_BASE = "/rest/version/1/user/";
	public static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

	/**
	 * Standard HTTP status values, except SECURITY_EXCEPTION, whose 600 lies outside the standard
	 * 100 to 599 range and so cannot collide with a real status.
	 */
	public static class ReturnCodes {
		public static final int SUCCESSFUL = 200;
		public static final int UNAUTHORIZED = 401;
		public static final int FORBIDDEN = 403;
		public static final int NOTFOUND = 404;
		public static final int METHOD_NOT_ALLOWED = 405;
		public static final int INTERNAL_SERVER_ERROR = 500;
		public static final int SERVICE_UNAVAILABLE = 503;
		public static final int GONE = 410;
		public static final int CREATED = 201;
		public static final int BADREQUEST = 400;
		public static final int SECURITY_EXCEPTION = 600;
	};

	/**
	 * Some suffixes, like INSTANT_MESSAGE, end in a slash, while others, like DIRECTORY, do not,
	 * so the separator before anything appended afterwards depends on which suffix is used.
	 */
	public static class UrlSuffix {
		public static final String INSTANT_MESSAGE = "/instantmessage/";
		public static final String CALL_SESSIONS = "/callSessions/";
		public static final String PRESENCE = "/presence/";
		public static final String DIRECTORY = "/directory";
		public static final String ADDRESSBOOK = "/addressbook/";
		public static final String PRESENCE_WATCHER = "/presenceWatcher";
		public static final String CALL_ME = "/callMe";
		public static final String CALL_CONTROL = "/callControl";
		public static final String SUBSCRIPTION = "/subscription";
		public static final String CALL_DISPOSITION = "/calldisposition";
	};

	/**
	 * Result codes kept apart from the HTTP statuses in ReturnCodes. Values run from 0 to 42 in
	 * order and then jump to sparse values, so the list cannot be read as a contiguous range.
	 */
	public static class ServerReturnCodes {
		public static final int REST_SUCCESSFUL = 0;
		public static final int REST_CREATED = 1;
		public static final int REST_PARTIALLY_SUCCESSFUL = 2;
		public static final int REST_MALFORMED_USER_NAME = 3;
		public static final int REST_AUTHENTICATION_FAILURE = 4;
		public static final int REST_INSUFFICIENT_INFO = 5;
		public static final int REST_FAILED_TO_CREATE_CLIENT_ID = 6;
		public static final int REST_MALFORMED_CLIENT_ID = 7;
		public static final int REST_MALFORMED_VERSION = 8;
		public static final int REST_DB_EXCEPTION = 9;
		public static final int REST_USER_IDENTIFIER_NOT_FOUND = 10;
		public static final int REST_MALFORMED_SOCKET_INFO = 11;
		public static final int REST_BAD_NOTIFICATION_TYPE = 12;
		public static final int REST_MISSING_SOCKET_INFO = 13;
		public static final int REST_MALFORMED_HTTP_TIMEOUT = 14;
		public static final int REST_MALFORMED_REGISTRATION_TTL = 15;
		public static final int REST_BAD_DATA_FORMAT = 16;
		public static final int REST_NO_PRIMARY_USER = 17;
		public static final int REST_BAD_REQUEST_URI = 18;
		public static final int REST_TOO_MANY_SESSIONS = 19;
		public static final int REST_CLIENT_ID_ALREADY_IN_USE = 20;
		public static final int REST_NOTIFICATION_PROXY_NOT_DEFINED = 21;
		public static final int REST_NOTIFICATION_PROXY_ERROR = 22;
		public static final int REST_NOTIFICATION_RESOURCE_GONE = 23;
		public static final int REST_LOCALIZATION_NOT_FOUND = 24;
		public static final int REST_MALFORMED_LOCALIZATION = 25;
		public static final int REST_INTERNAL_SERVER_ERROR = 26;
		public static final int REST_AUTHORIZATION_FAILURE = 27;
		public static final int REST_ACCOUNT_DISABLED = 28;
		public static final int REST_NOT_AUTHORIZED_DEVICE = 29;
		public static final int REST_UNSUPPORTED_VERSION = 30;
		public static final int REST_UNSUPPORTED_LOG_TYPE = 31;
		public static final int REST_UNSUPPORTED_LOG_DIR = 32;
		public static final int REST_INVALID_LOG_OFFSET = 33;
		public static final int REST_REUSABLE_CODE = 34;
		public static final int REST_SERVICE_NOT_AUTHORIZED = 35;
		public static final int REST_REUSABLE_CODE2 = 36;
		public static final int REST_INVALID_PARAMETER_VALUE = 37;
		public static final int REST_MALFORMED_MSG = 38;
		public static final int REST_DEVICE_SESSION_DOESNT_EXIST = 39;
		public static final int REST_NO_SERVICES_SUBSCRIBED = 40;
		public static final int REST_REUSABLE_CODE3 = 41;
		public static final int REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST = 42;
		/**
		 * From here on the numbering is not contiguous: 49, 51, 100, 1003 and 1004 follow, and 491
		 * is listed last even though it is not the largest.
		 */
		public static final int REST_REQUEST_PENDING_NOTIFICATION = 49;
		public static final int REST_REMOTE_SERVER_BUSY = 51;
		public static final int REST_NO_AVAILABLE_IMRN = 100;
		public static final int REST_BAD_POLLING_TIMER = 1003;
		public static final int REST_JSON_PARSE_ERROR = 1004;
		public static final int REST_REQUEST_PENDING = 491;
	};

	/**
	 * Topic names as plain strings; most share the spidr_ prefix, but REGISTERATION and
	 * APPLICATION do not.
	 */
	public static class TopicName {
		public static final String REGISTERATION = "registration";
		public static final String SPIDR_CALL = "spidr_call";
		public static final String SPIDR_PRESENCE = "spidr_presence";
		public static final String SPIDR_ADDRESSBOOK = "spidr_addressbook";
		public static final String SPIDR_IM = "spidr_im";
		public static final String SPIDR_PUSH_NOTIFICATION = "spidr_push_notification";
		public static final String APPLICATION = "application";
	};

	/**
	 * String values placed in the eventType property of internal JSON messages. SdkManager sends
	 * EVENT_NOTIFICATION_SERVICE_STARTED, EVENT_BACKGROUND and EVENT_FOREGROUND this way, nested
	 * under notificationMessage.
	 */
	public static class EventType {

		/**
		 * The same text that SdkManager writes as a literal property name, so the two must stay
		 * identical.
		 */
		public static final String KEY = "eventType";

		// Notification service life cycle events
		public static final String EVENT_NOTIFICATION_SERVICE_STARTED = "notificationServiceStarted";
		public static final String EVENT_TYPE_CONNECTOR_RESULT = "connectorResult";
		// Call type events
		public static final String EVENT_TYPE_CALL = "call";
		public static final String EVENT_TYPE_RINGING = "ringing";
		public static final String EVENT_TYPE_CALL_CANCEL = "callCancel";
		public static final String EVENT_TYPE_SESSION_PROGRESS = "sessionProgress";
		public static final String EVENT_TYPE_SESSION_COMPLETE = "sessionComplete";
		public static final String EVENT_TYPE_CALL_END = "callEnd";
		public static final String EVENT_TYPE_SESSION_SESSION_FAIL = "sessionFail";

		// Subscribe type events
		public static final String EVENT_TYPE_SUBSCRIPTION_SUCCEEDED = "registerSuccess";
		/**
		 * The subscribe constants carry register and unregister wording in their values, so the
		 * constant names and the strings do not match.
		 */
		public static final String EVENT_TYPE_UNSUBSCRIPTION_SUCCEEDED = "unregisterSuccess";
		public static final String EVENT_TYPE_SUBSCRIPTION_FAILED = "registerFailure";
		public static final String EVENT_TYPE_UNSUBSCRIPTION_FAILED = "unregisterFailure";
		public static final String EVENT_TYPE_DEVICE_REGISTER_GONE = "gone";

		// Texting type events
		public static final String EVENT_TYPE_IM_RESPONSE = "IMResponse";
		public static final String EVENT_TYPE_IM = "IM";

		// Application life cycle events
		public static final String EVENT_BACKGROUND = "enteredBackGround";
		/**
		 * EVENT_BACKGROUND and EVENT_FOREGROUND are the strings handleEvent sends for the matching
		 * Constants.SDKEvents values.
		 */
		public static final String EVENT_FOREGROUND = "comesForeGround";
		public static final String EVENT_TYPE_INTERNET_CONNECTED = "internetConnectionEvent";

		// Presence type events
		public static final String EVENT_TYPE_PRESENCE_LISTENER = "presenceListener";
		public static final String EVENT_TYPE_PRESENCE_WATCHER = "presenceWatcher";

		// Anonymous
		public static final String EVENT_TYPE_ANONYM_REGISTRATION = "registerAnonym";
		public static final String EVENT_TYPE_ANONYM_UNREGISTRATION = "unregisterAnonym";

		/**
		 * Network change and WebSocket events are grouped with no section comment of their own.
		 */
		public static final String EVENT_TYPE_ACTIVE_NETWORK_CHANGED = "activeNetworkChanged";
		public static final String EVENT_TYPE_WEBSOCKET_CONNECTION = "webSocketEvent";

		public static final String EVENT_TYPE_START_CALL_UPDATE = "startCallUpdate";
		public static final String EVENT_TYPE_RESPOND_CALL_UPDATE = "respondCallUpdate";

		// Android specific
		public static final String EVENT_TYPE_SPIDR_PUSH_MESSAGE = "spidrPushMessage";
		public static final String EVENT_TYPE_RENEWAL_SERVICE_BINDER = "renewalServiceBinder";
	};
}
