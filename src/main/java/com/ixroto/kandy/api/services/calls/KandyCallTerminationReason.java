package com.ixroto.kandy.api.services.calls;

/**
 * Reason Call Was Terminated
 *
 */
public class KandyCallTerminationReason {
    // unknown error reason and code
    public static final String REASON_UNKNOWN_ERROR = "Unknown error";
    /**
     * Status code paired with REASON_UNKNOWN_ERROR.
     */
    public static final int UNKNOWN_ERROR = 9951;
    /**
     * Both fields are taken from the constructor without checks and stay mutable through the
     * setters, so any int code and a null reason are accepted.
     */
    private int mStatusCode;
    private String mReason;

    /**
     *
     * Creates a KandyCallTerminationReason with the given code and reason
     */
    public KandyCallTerminationReason(int statusCode, String reason) {
        super();
        this.mStatusCode = statusCode;
        this.mReason = reason;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return mReason;
    }

    /**
     * @return the code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @param reason
     *            the reason to set
     */
    public void setReason(String reason) {
        this.mReason = reason;
    }

    /**
     * @param statusCode
     *            the code to set
     */
    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        return "KandyCallTerminationReason [mStatusCode=" + mStatusCode + ", mReason=" + mReason + "]";
    }
}
