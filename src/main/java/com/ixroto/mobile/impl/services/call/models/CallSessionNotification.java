package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.HashMap;

/**
 * A call-session notification read from NotificationData; unlike the ring and cancel models it
 * writes no TRACE log, so a failed read leaves no entry from this class.
 */
public class CallSessionNotification {
	
	

	public CallSessionNotification(NotificationData notificationData) {
		// Top-level int status code, distinct from the string status code inside sessionParams.
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData
	                .getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		// active and time stay strings as read; nothing here parses them.
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		// The sessionParams map must be present and non-null, with String values under its keys;
		// otherwise SessionParams throws NullPointerException or ClassCastException and
		// construction fails.
		setSessionParams(new SessionParams((HashMap<String, Object>) notificationData
                .getData(SESSION_PARAM_KEY)));
	}

	

	private static final String STATUS_CODE_KEY = "statusCode";

    private static final String EVENT_TYPE_KEY = "eventType";

    private static final String EVENT_ID_KEY = "eventId";

    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";

    private static final String ACTIVE_KEY = "active";

    private static final String TIME_KEY = "time";

    private static final String SESSION_PARAM_KEY = "sessionParams";
    
    private int statusCode;

    private String eventType;

    private String eventId;

    private String notificationChannelId;

    private String active;

    private String time;

    /**
     * Always set by the constructor; null only after setSessionParams(null).
     */
    private SessionParams sessionParams;



	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}



	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}



	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}



	/**
	 * @return the notificationChannelId
	 */
	public String getNotificationChannelId() {
		return notificationChannelId;
	}



	/**
	 * @return the active
	 */
	public String getActive() {
		return active;
	}



	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}



	/**
	 * @return the sessionParams
	 */
	public SessionParams getSessionParams() {
		return sessionParams;
	}



	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}



	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}



	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}



	/**
	 * @param notificationChannelId the notificationChannelId to set
	 */
	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}



	/**
	 * @param active the active to set
	 */
	public void setActive(String active) {
		this.active = active;
	}



	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}



	/**
	 * @param sessionParams the sessionParams to set
	 */
	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}

}
