/*
 * Plain holder that is filled through setters once a reply arrives. Until a value is set, the code
 * is 0 and the body, reason phrase and headers are null.
 */
package com.ixroto.mobile.core.RestManager;

/**
 * This class represents the response to a Rest Request: the HTTP status code, the status line,
 * the body text and the response headers.
 */
public class RestResponse {

    private int responseCode;
    private String responseBody;
    private String reasonPhrase;
    private RestHeader responseHeader;

    /**
     * @return responseCode
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @param responseCode responseCode
     */
    public void setResponseCode(int responseCode) {
        // Stores the HTTP status code as given, such as 200 or 404; no range is enforced.
        this.responseCode = responseCode;
    }

    /**
     * @return responseBody
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * @param responseBody responseBody
     */
    public void setResponseBody(String responseBody) {
        // The body is kept as raw text, and any parsing, such as into JSON, is left to the reader.
        this.responseBody = responseBody;
    }

    /**
     * @return reasonPhrase
     */
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * @param reasonPhrase reasonPhrase
     */
    public void setReasonPhrase(String reasonPhrase) {
        // The status line text that goes with the code, kept separate from it.
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * @param responseHeader responseHeader
     */
    public void setResponseHeader(RestHeader responseHeader) {
        this.responseHeader = responseHeader;
    }
}
