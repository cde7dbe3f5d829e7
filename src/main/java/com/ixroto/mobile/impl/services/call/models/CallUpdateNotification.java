package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.HashMap;

/**
 * A call-update notification built from NotificationData; fields are copied as read, with no
 * validation and no logging.
 */
public class CallUpdateNotification {


	public CallUpdateNotification(NotificationData notificationData) {
		// This int is the top-level status code; sessionParams keeps a separate string one, "0"
		// when its own key is absent.
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData
	                .getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		// Stored as strings; nothing here parses them.
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		// Requires a non-null sessionParams map whose values under the known keys are Strings; a
		// null map throws NullPointerException and other value types throw ClassCastException.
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
     * The constructor always sets this; it is null only after setSessionParams(null).
     */
    private SessionParams sessionParams;


	/**
	 * @return the active
	 */
	public String getActive() {
		return active;
	}


	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}


	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}


	/**
	 * @return the notificationChannelId
	 */
	public String getNotificationChannelId() {
		return notificationChannelId;
	}


	/**
	 * @return the sessionParams
	 */
	public SessionParams getSessionParams() {
		return sessionParams;
	}


	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}


	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}


	/**
	 * @param active the active to set
	 */
	public void setActive(String active) {
		this.active = active;
	}


	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}


	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}


	/**
	 * @param notificationChannelId the notificationChannelId to set
	 */
	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}


	/**
	 * @param sessionParams the sessionParams to set
	 */
	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}


	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}


	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
}
