/*
 * Builds a call-cancel event model from a NotificationData payload. The constructor reads the
 * status code, event type, event id, channel id, active flag and time as top-level values by fixed
 * keys, then wraps the nested session-parameter map in a SessionParams. Every field is filled once
 * in the constructor through the setters, and the getters and setters afterwards only read or
 * replace those values. The active flag and the time are kept as strings, exactly as the payload
 * gives them.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.HashMap;

public class CallCancelNotification {

    public CallCancelNotification(NotificationData notificationData) {
        // The trace lines bracket the parsing, so an "initializing" entry with no matching
        // "initialized" means one of the reads below threw.
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
        // The status code is read as an int here, while SessionParams keeps its own status code as
        // a string.
        setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationData.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(notificationData
                .getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(notificationData.getDataString(ACTIVE_KEY));
        setTime(notificationData.getDataString(TIME_KEY));
        // The cast expects the sessionParams entry to be a HashMap<String, Object>; another value
        // type throws ClassCastException. If getData yields null, the SessionParams constructor
        // calls get on it and throws NullPointerException.
        setSessionParams(new SessionParams((HashMap<String, Object>) notificationData
                .getData(SESSION_PARAM_KEY)));
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");

    }

    private static final String TAG = "CallCancelNotification";


    /**
     * These keys must match the payload field names exactly; a misspelt key simply reads nothing
     * for that field.
     */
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
