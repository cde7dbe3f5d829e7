/*
 * Holds the session parameters of a call notification, built either from explicit values or from a
 * string-keyed map taken out of a notification payload. The map constructor turns missing actions,
 * sdp and reasonText into empty strings and defaults statusCode to "0" unless its key is present.
 * It parses retryAfter as an English-locale number, falling back to 0 when the value is absent or
 * unparsable, and leaves sessionData null when missing.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class SessionParams {
	

    public SessionParams(String actions, String sessionData, String sdp,
            String reasonText, float retryAfter, String statusCode) {
        this.actions = actions;
        this.sessionData = sessionData;
        this.sdp = sdp;
        // Only reasonText and statusCode are null-guarded here, and statusCode defaults to ""
        // rather than the "0" used by the map constructor.
        this.reasonText = reasonText == null ? "" : reasonText;
        this.statusCode = statusCode == null ? "" : statusCode;
        this.retryAfter = retryAfter;
    }
	
    public SessionParams(HashMap<String, Object> sessionDict) {
		
	    // Initialize actions
	    String actionsString = (String)sessionDict.get(ACTIONS_KEY);
        this.actions = actionsString != null ? actionsString : "";
        
        // Initialize session data
        this.sessionData = (String)sessionDict.get(SESSION_DATA_KEY);
        
        // Initialize sdp
        String sdpString = (String)sessionDict.get(SDP_KEY);
        this.sdp = sdpString != null ? sdpString : "";
        
        // Initialize reason text
        String reasonTextString = (String)sessionDict.get(REASON_TEXT_CODE_KEY);
        this.reasonText = reasonTextString != null ? reasonTextString : "";

        this.statusCode = "0";
        // The check is containsKey, so a key present with a null value stores null rather than
        // "0".
        if(sessionDict.containsKey(STATUS_CODE_KEY))
        {
            // A non-string value under this key throws ClassCastException.
            this.statusCode = (String)sessionDict.get(STATUS_CODE_KEY);
        }

        
        // Initialize retry after value
        String retryAfterString = (String)sessionDict.get(RETRY_AFTER_KEY);
        // Locale.ENGLISH fixes '.' as the decimal separator whatever the device locale, so "2.5"
        // parses to 2.5.
        NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
        // Setting 0 before the try means a failed parse leaves 0 instead of an earlier value.
        retryAfter = 0;
        try {
             retryAfter = retryAfterString != null ? format.parse(retryAfterString).doubleValue() : 0;
        } catch (ParseException e) {
            LogManager.log(Constants.LogLevel.ERROR,"Session Params","retry after value could not be parsed : " + retryAfterString);
        }
        
    }
	
	private final String ACTIONS_KEY = "actions";

    private final String SESSION_DATA_KEY = "sessionData";

    private final String SDP_KEY = "sdp";

    private final String REASON_TEXT_CODE_KEY = "reasonText";

    private final String RETRY_AFTER_KEY = "retryAfter";
    
    private final String STATUS_CODE_KEY = "statusCode";
    
    private String actions;
    
    private String sessionData;
    
    private String sdp;
    
    private String reasonText;
    
    private String statusCode;
    
    /**
     * Stored as a double; the explicit constructor's float argument is widened into it.
     */
    private double retryAfter;
	
	/**
	 * @return the actions
	 */
	public String getActions() {
		return actions;
	}
	/**
	 * @return the reasonText
	 */
	public String getReasonText() {
		return reasonText;
	}
	/**
	 * @return the retryAfter
	 */
	public double getRetryAfter() {
		return retryAfter;
	}
	/**
	 * @return the sdp
	 */
	public String getSdp() {
		return sdp;
	}
	/**
	 * @return the sessionData
	 */
	public String getSessionData() {
		return sessionData;
	}
	/**
	 * @return the statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}
	/**
	 * @param actions the actions to set
	 */
	public void setActions(String actions) {
		this.actions = actions;
	}
	/**
	 * @param sdp the sdp to set
	 */
	public void setSdp(String sdp) {
		this.sdp = sdp;
	}
	/**
	 * @param sessionData the sessionData to set
	 */
	public void setSessionData(String sessionData) {
		this.sessionData = sessionData;
	}

}
