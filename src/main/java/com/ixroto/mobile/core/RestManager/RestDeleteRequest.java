package com.ixroto.mobile.core.RestManager;

/**
 * This class represents a Delete Request.
 */
public class RestDeleteRequest extends RestRequest {

    /**
     * @param messageHeader messageHeader
     * @param serviceUrl    serviceUrl
     */
    public RestDeleteRequest(RestHeader messageHeader, String serviceUrl) {
        this.messageHeader = messageHeader;
        this.serviceUrl = serviceUrl;
    }

    /**
     * @param serviceUrl serviceUrl
     */
    public RestDeleteRequest(String serviceUrl) {
        // The default headers are built from Config when this request is constructed, so later
        // Config changes do not reach it.
        this(getDefaultHeaders(), serviceUrl);
    }
}
