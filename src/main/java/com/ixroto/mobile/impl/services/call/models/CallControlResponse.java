package com.ixroto.mobile.impl.services.call.models;

import com.google.gson.annotations.Expose;

/**
 * Until the setters run, statusCode is 0 and sessionData is null; toString prints both as they
 * stand, showing a null sessionData as "null".
 */
public class CallControlResponse {

    @Expose
    private int statusCode;

    @Expose
    private String sessionData;

    /**
     * @return the sessionData
     */
    public String getSessionData() {
        return sessionData;
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param pSessionData the sessionData to set
     */
    public void setSessionData(final String pSessionData) {
        this.sessionData = pSessionData;
    }

    /**
     * @param pStatusCode the statusCode to set
     */
    public void setStatusCode(final int pStatusCode) {
        this.statusCode = pStatusCode;
    }

    @Override
    public String toString() {
        return "CallControlResponse [statusCode=" + statusCode + ", sessionData=" + sessionData + "]";
    }
}
