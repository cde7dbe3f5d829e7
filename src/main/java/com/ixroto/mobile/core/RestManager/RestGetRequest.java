package com.ixroto.mobile.core.RestManager;

/**
 * This class represents a Get Request.
 */
public class RestGetRequest extends RestRequest {

    /**
     * RestManager calls getParams() on this without a null check, so a request built with null
     * parameters fails when it is queued.
     */
    private RestRequestHttpParameters httpParameters;

    /**
     * @param messageHeaders messageHeaders
     * @param getParameters  getParameters
     * @param serviceUrl     serviceUrl
     */
    public RestGetRequest(RestHeader messageHeaders, RestRequestHttpParameters getParameters, String serviceUrl) {
        this.messageHeader = messageHeaders;
        this.httpParameters = getParameters;
        this.serviceUrl = serviceUrl;
    }

    /**
     * @param getParameters getParameters
     * @param serviceUrl    serviceUrl
     */
    public RestGetRequest(RestRequestHttpParameters getParameters, String serviceUrl) {
        // The default headers are taken from Config at construction time, so later Config changes
        // do not affect this request.
        this(getDefaultHeaders(), getParameters, serviceUrl);
    }

    /**
     * @return httpParameters
     */
    public RestRequestHttpParameters getHttpParameters() {
        return httpParameters;
    }
}
