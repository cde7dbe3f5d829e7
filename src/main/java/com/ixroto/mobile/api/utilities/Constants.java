/*
 * Groups the SDK's fixed values as nested holders: integer error codes, a plain holder for
 * keystore details, and enums. Several enums carry a string that callers read through getValue or
 * an overridden toString. That string can differ from the constant's name. Enum.valueOf still
 * matches only the declared name.
 */
package com.ixroto.mobile.api.utilities;

import java.io.File;

/**
 * This is the class to store constant that use in the Kandy SDK.
 */
public final class Constants
{
	/**
	 * Constructor 
	 */
	private Constants()
	{
		// Not used  
	}
	
	/**
	 * Contains predefined set of error codes.
	 */
	public static class ErrorCodes
	{
		/**
		 * Every code here is distinct, so a code maps back to one name. The 4001 to 4015 series is
		 * fully taken, so a new code in that series would start at 4016. The small values 10, 16,
		 * 17 and 491 sit outside it.
		 */
		public static final int AUDIO_ROUTER_ERROR = 17;

		public static final int AUDIO_ROUTER_NOT_FUNCTIONAL = 16;

		public final static int AUTHENTICATION_FAILURE  = 4001;
		
		public final static int AUTHORIZATION_FAILURE   = 4002;
		
		public final static int BAD_REQUEST_FAILURE     = 4003;
		
		public final static int ERROR_LOCAL_OFFER_IN_PROGRESS = 10;

		public final static int INTERNAL_SERVER_FAILURE = 4004;
		
		public final static int MESSAGE_PARSE_FAILURE 	= 4010;
		
		public final static int NETWORK_FAILURE 	= 4012;

		public final static int NOT_ALLOWED_METHOD_FAILURE = 4005;

		public final static int NULL_POINTER_FAILURE 	= 4011;

		public final static int PROCESS_FAILURE 	  = 4008;

		public static final int REMOTE_SERVER_BUSY = 4014;

		public final static int REQUEST_PENDING = 491;

		public final static int SECURITY_FAILURE 	  = 4009;

		public final static int SESSION_FAILED		  = 4015;

		public final static int SYSTEM_FAILURE 		  = 4007;

		public final static int VALIDITY_FAILURE      = 4006;

		public final static int WEBRTC_FAILURE 	  	  = 4013;

	}
	
	/**
	 * INTERNAL USING
	 */
	public static class CertificateValues
	{
		/**
		 * These fields are public and mutable. Configuration.setCertificateDetails builds a fresh
		 * holder and assigns all four fields in turn, so a holder from an earlier call is replaced
		 * rather than changed.
		 */
		public String STORE_TYPE;
		public String STORE_PASSWORD;
		public File KEY_STORE_FILE;
		public String KEY_PASSWORD;
	}

    /**
	 * Provides enumeration for types of Address Book search options.
	 */
	public enum AddressBookSearchType
	{
		/**
		 * getValue returns a numeric string, not an int. For example,
		 * SEARCHTYPE_LASTNAME.getValue() gives "2".
		 */
		SEARCHTYPE_FIRSTNAME("1"),
		SEARCHTYPE_LASTNAME("2"),
		SEARCHTYPE_NAME("3"),
		SEARCHTYPE_PHONENUMBER("4"),
		SEARCHTYPE_USERNAME("5");

		private final String value;

		private AddressBookSearchType(String newValue)
		{
			value = newValue;
		}

		public String getValue()
		{
			return value;
		}
	};

	public enum CallTypes
	{
		CALLTYPES_INCOMING,
        CALLTYPES_MISSED,
        CALLTYPES_OUTGOING
    };
	/**
	 * Enumeration for Log Levels
	 */
	public enum LogLevel
	{
        /**
         * Declaration order fixes the ordinals, from ERROR at 0 up to TRACE_WEBRTC at 4.
         */
        ERROR,
        WARNING,
        INFO,
        TRACE,
		TRACE_WEBRTC
    }

	/**
	 * Enumeration which provides support for subscription of different types
	 * of services. 
	 */
	public enum SubscribeServices
	{
		/**
		 * toString returns the given string, which for Call and CallMe differs in case from the
		 * constant. Call.toString() gives "call", yet valueOf("call") fails because valueOf
		 * matches the name "Call".
		 */
		IM("IM"),
		Presence("Presence"),
		Call("call"),
		CallMe("callMe");

		private String stringValue;
		SubscribeServices(String toString)
		{
			stringValue = toString;
		}

		public String toString()
		{
			return stringValue;
		}
	}
	
	/**
	 * Enumeration which provides support of the types of notification
	 */
	public enum NotificationType
	{
		WebSocket,
		LongPolling
	}

	public enum PresenceStates
	{
		/**
		 * Each state pairs a status of "open" or "closed" with an activity. Pairs such as AWAY and
		 * AWAY_OFFLINE share the activity "away" and differ only in status. CONNECTED and
		 * UNAVAILABLE both use "unknown".
		 */
		CONNECTED("open", "unknown"),
		AWAY("open", "away"),
		OUT_TO_LUNCH("open", "lunch"),
		ON_VACATION_ONLINE("open", "vacation"),
		BUSY_ONLINE("open", "busy"),
		ON_THE_PHONE("open", "on-the-phone"),
		UNAVAILABLE("closed", "unknown"),
		BUSY("closed", "busy"),
		ON_VACATION("closed", "vacation"),
		OUT_TO_LUNCH_OFFLINE("closed", "lunch"),
		ON_THE_PHONE_OFFLINE("closed", "on-the-phone"),
		AWAY_OFFLINE("closed", "away");

		private String status;
		private String activity;
		/**
		 * The constructor does not set note, so it starts as null. Each enum constant is a single
		 * shared instance, so setNote on AWAY is seen by every holder of AWAY.
		 */
		private String note;

		PresenceStates(String newStatus, String newActivity)
		{
			this.status = newStatus;
			this.activity = newActivity;
		}

		public String getActivity()
		{
			return activity;
		}

		public String getNote()
		{
			return this.note;
		}

		public String getStatus()
		{
			return status;
		}

		public void setNote(String note)
		{
			this.note = note;
		}
	}
	
	public enum RegistrationStates
	{
		DEREGISTERED,
		REGISTERED,
		REGISTER_REQUEST_SENT,
		DEREGISTER_REQUEST_SENT
	}
	
	/**
	 * Enumeration of SDK events.
	 */
	public enum SDKEvents
	{
		EVENT_BACKGROUND,
		EVENT_FOREGROUND,
		EVENT_RELEASE_CAMERA
	}
	
	/**
	 * Enumerator of login types that can be used to get connected into the cloud.
	 */
	public enum LoginType {
		ANONYMOUS,
		NORMAL
	}

    /**
     * Enumeration of call features a client may support
     */
    public enum SupportedCallFeatures
    {
        /**
         * toString yields the lowercase "earlymedia" rather than the constant name EARLY_MEDIA.
         */
        EARLY_MEDIA("earlymedia");

        private String stringValue;
        SupportedCallFeatures(String value)
        {
            this.stringValue = value;
        }

        public String toString()
        {
            return stringValue;
        }
    }

    /**
     * Change listener keys
     */
    public enum ChangeListenerKey
    {
        /**
         * toString gives the camel-case key, for example "callerAddress" for CALLER_ADDRESS.
         */
        CALLER_ADDRESS("callerAddress"),
        CALLEE_ADDRESS("calleeAddress");

        private String stringValue;
        ChangeListenerKey(String value) { stringValue = value; }
        public String toString()
        {
            return stringValue;
        }
    }
}
