package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * This class is create RestRequestFactory. RestRequestFactory is helper class while creating a Rest Request
 */
public class RestRequestFactory {

    /**
     * Each request type has a single slot. An instance stored by a setter is handed out once, by
     * the next create call, and the slot is then empty again. The tmp fields only hold the value
     * being returned.
     */
    private static RestRequestHttpParameters tmpRestRequestHttpParameters;

    private static RestRequestHttpParameters restRequestHttpParameters;

    private static RestDeleteRequest tmpRestDeleteRequest;

    private static RestDeleteRequest restDeleteRequest;

    private static RestGetRequest tmpRestGetRequest;

    private static RestGetRequest restGetRequest;

    private static RestPostRequest tmpRestPostRequest;

    private static RestPostRequest restPostRequest;

    private static RestPutRequest tmpRestPutRequest;

    private static RestPutRequest restPutRequest;

    /**
     * RestDeleteRequest object pool.
     *
     * @param serviceUrl rest service url.
     * @return instance of RestDeleteRequest
     */
    public static synchronized RestDeleteRequest createRestDeleteRequest(String serviceUrl) {
        // When an instance was stored with setRestDeleteRequest, it is returned unchanged and
        // serviceUrl is ignored. The slot is cleared afterwards, so only one call gets that
        // instance.
        if (restDeleteRequest == null) {
            restDeleteRequest = new RestDeleteRequest(serviceUrl);
        }
        tmpRestDeleteRequest = restDeleteRequest;
        restDeleteRequest = null;
        return tmpRestDeleteRequest;
    }

    /**
     * RestGetRequest object pool.
     *
     * @param restRequestHttpParameters http parameters
     * @param serviceUrl                rest service url.
     * @return instance of RestGetRequest
     */
    public static synchronized RestGetRequest createRestGetRequest(RestRequestHttpParameters restRequestHttpParameters,
                                                      String serviceUrl) {
        // A stored instance is returned unchanged, and the parameters and serviceUrl of this call
        // are ignored.
        if (restGetRequest == null) {
            restGetRequest = new RestGetRequest(restRequestHttpParameters, serviceUrl);
        }
        tmpRestGetRequest = restGetRequest;
        restGetRequest = null;
        return tmpRestGetRequest;
    }

    /**
     * RestPostRequest object pool.
     *
     * @param jsonObject json data.
     * @param serviceUrl rest service url.
     * @return instance of RestPostRequest
     */
    public static synchronized RestPostRequest createRestPostRequest(JSONObject jsonObject, String serviceUrl) {
        // A stored instance is returned unchanged, and jsonObject and serviceUrl are ignored.
        if (restPostRequest == null) {
            restPostRequest = new RestPostRequest(jsonObject, serviceUrl);
        }
        tmpRestPostRequest = restPostRequest;
        restPostRequest = null;
        return tmpRestPostRequest;
    }

    /**
     * RestPutRequest object pool.
     *
     * @param jsonObject json object.
     * @param serviceUrl rest service url.
     * @return instance of RestPutRequest
     */
    public static synchronized RestPutRequest createRestPutRequest(JSONObject jsonObject, String serviceUrl) {
        // A stored instance is returned unchanged, and jsonObject and serviceUrl are ignored.
        if (restPutRequest == null) {
            restPutRequest = new RestPutRequest(jsonObject, serviceUrl);
        }
        tmpRestPutRequest = restPutRequest;
        restPutRequest = null;
        return tmpRestPutRequest;
    }

    /**
     * RestRequestHttpParameters object pool.
     *
     * @return instance of RestRequestHttpParameters
     */
    public static synchronized RestRequestHttpParameters createRestRequestHttpParameters() {
        // Every call that finds no stored instance returns a new, empty parameter list.
        if (restRequestHttpParameters == null) {
            restRequestHttpParameters =
                    new RestRequestHttpParameters();
        }
        tmpRestRequestHttpParameters =
                restRequestHttpParameters;
        restRequestHttpParameters = null;
        return tmpRestRequestHttpParameters;
    }

    /**
     * Setter for restDeleteRequest instance.
     *
     * @param restDeleteRequest instance of RestDeleteRequest
     */
    public static synchronized void setRestDeleteRequest(RestDeleteRequest restDeleteRequest) {
        // The next createRestDeleteRequest call returns this instance instead of building a new
        // one, whatever URL it is given.
        RestRequestFactory.restDeleteRequest = restDeleteRequest;
    }

    /**
     * Setter for restGetRequest instance.
     *
     * @param restGetRequest instance of RestGetRequest
     */
    public static synchronized void setRestGetRequest(RestGetRequest restGetRequest) {
        RestRequestFactory.restGetRequest = restGetRequest;
    }

    /**
     * Setter for restPostRequest instance.
     *
     * @param restPostRequest instance of RestPostRequest
     */
    public static synchronized void setRestPostRequest(RestPostRequest restPostRequest) {
        RestRequestFactory.restPostRequest = restPostRequest;
    }

    /**
     * Setter for restPutRequest instance.
     *
     * @param restPutRequest instance of RestPutRequest
     */
    public static synchronized void setRestPutRequest(RestPutRequest restPutRequest) {
        RestRequestFactory.restPutRequest = restPutRequest;
    }
}
