package com.ixroto.mobile.impl.services.call;

/**
 * Represents the current call state.
 */
public class CallState
{
	/**
	 * Occurs when call has been ended by local user, means user invoked the End method.
	 */
	public static final int ENDED_BY_LOCAL = 9901;

	/**
	 * Occurs when user has ignored incoming call. Later call can be accepted or rejected.
	 */
	public static final int IGNORED_BY_LOCAL = 9903;

	/**
	 * Occurs when call is rejected by local user, means user invoked the Reject method.
	 */
	public static final int REJECTED_BY_LOCAL = 9902;

	/**
	 * Occurs when user responds the incoming call from another device.
	 */
	public static final int RESPONDED_FROM_ANOTHER_DEVICE = 9904;

	/**
	 * Occurs when transfer session is completed.
	 */
	public static final int SESSION_COMPLETED = 9905;

	/**
	 * The status code is not provided by end point.
	 */
	public static final int STATUS_CODE_NOT_PROVIDED = 9900;

	/**
	 * Only the ended, ignored, rejected, responded-elsewhere and session-completed reasons pair
	 * with a status code above; REASON_NOT_PROVIDED pairs with STATUS_CODE_NOT_PROVIDED.
	 */
	public static final String REASON_ENDED_BY_LOCAL = "Ended by local user";

	public static final String REASON_IGNORED_BY_LOCAL = "Ignored by local user";

	public static final String REASON_NOT_PROVIDED = "Reason not provided";

	public static final String REASON_REJECTED_BY_LOCAL = "Rejected by local user";

	public static final String REASON_RESPONDED_FROM_ANOTHER_DEVICE = "Responded from another device";

	public static final String REASON_SESSION_COMPLETED = "Session completed";

	public static final String REASON_SESSION_FAILED = "Transfer Session failed";

	/**
	 * Call state type
	 */
	public static enum Type
	{
		/**
		 * Initial state of the call
		 */
		INITIAL,
		/**
		 * Occurs when join session is in progress
		 */
		SESSION_PROGRESS,
		/**
		 * Occurs when the call is established and the audio packets are sent and received.
		 */
		IN_CALL,
		/**
		 * Occurs when the call is received and alerting to the user.
		 */
		RINGING,
		/**
		 * Occurs when you put a call on hold (local hold).
		 */
		ON_HOLD,
		/**
		 * Occurs when established call is put on hold by the remote participant.
		 */
		REMOTELY_HELD,
		/**
		 * Occurs when call is on double hold, means established call is on hold by both local user and remote
		 * participant.
		 */
		ON_DOUBLE_HOLD,

		/**
		 * Call is in joining state
		 */
		JOINING,

		/**
		 * Represents the Disconnected and Failed state of the call.
		 */
		ENDED,

		/**
		 * Represents the outgoing call state.
		 */
		DIALING,

		/**
		 * Represents the answering call state.
		 */
		ANSWERING,

		/**
		 * Represents unknown call state
		 */
		UNKNOWN
	}

	/**
	 * Call state type
	 */
	private Type type;

	/**
	 * Status Code of this call state.
	 */
	private int statusCode;

	/**
	 * Reason of this call state.
	 */
	private String reason;

	/**
	 * The package-private default starts as UNKNOWN with the "not provided" code and reason, so
	 * none of the getters return null for a state built here.
	 */
	CallState()
	{
		this.type = Type.UNKNOWN;
		this.statusCode = STATUS_CODE_NOT_PROVIDED;
		this.reason = REASON_NOT_PROVIDED;
	}

	/**
	 * Call state constructor
	 *
	 * @param newState
	 * 			  Type of call state
	 * @param reason
	 * 			  Reason of the call state
	 * @param statusCodeInt
	 * 			  Status code of the call state
	 */
	public CallState(Type newState, String reason, int statusCodeInt)
	{
		// Unlike the setters, this constructor stores its arguments as given, with no null or
		// blank fallback. A null type or reason passed here comes back from the getters unchanged.
		this.type = newState;
		this.statusCode = statusCodeInt;
		this.reason = reason;
	}

	/**
	 * Obtain the reason for the state change (if provided)
	 *
	 * @return Reason for the state of the call if provided, the reason string would contain the End Point Text, else
	 *         string would contain a predefined text.
	 */
	public String getReason()
	{
		return reason;
	}

	/**
	 * Obtain the status code for the state change (if provided)
	 *
	 * @return Status code for the state of the call of the call if provided, else a default one.Values can be one of
	 *         the following:
	 *         <ul>
	 *         <li>{@link CallState#STATUS_CODE_NOT_PROVIDED}</li>
	 *         <li>{@link CallState#ENDED_BY_LOCAL}</li>
	 *         <li>{@link #IGNORED_BY_LOCAL}</li>
	 *         <li>{@link #REJECTED_BY_LOCAL}</li>
	 *         <li>{@link #RESPONDED_FROM_ANOTHER_DEVICE}</li>
	 *         <li>{@link #SESSION_COMPLETED}</li>
	 *         </ul>
	 *
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * User to get the type of the state
	 *
	 * @return the type of state as defined by {@link Type}
	 */
	public Type getType()
	{
		return type;
	}

	/**
	 * Set the reason of this call state.
	 *
	 * @param reason
	 *            Reason
	 */
	void setReason(String reason)
	{
		// All whitespace is stripped before the emptiness test. For example, " \t\n" becomes ""
		// and is stored as REASON_NOT_PROVIDED, as null is. Any other text is kept with its
		// spacing intact.
		if (reason == null || reason.replaceAll("\\s", "").equals("")) {
			this.reason = REASON_NOT_PROVIDED;
		} else {
			this.reason = reason;
		}
	}

	/**
	 * Set the status code of this call state.
	 *
	 * @param statusCode
	 *            the status code of the call state
	 */
	void setStatusCode(int statusCode)
	{
		// There is no range check here, so any int is accepted, not only the constants of this
		// class.
		this.statusCode = statusCode;
	}

	/**
	 * Set the state of this call.
	 *
	 * @param type
	 *            the state
	 */
	void setType(Type type)
	{
		// A null type is mapped to UNKNOWN, so after setType the value of getType is never null.
		if (type == null) {
			this.type = Type.UNKNOWN;
		} else {
			this.type = type;
		}
	}
}
