/*
 * A POST request that carries an optional JSON body, the target URL and the default headers taken
 * when it is built. RestManager reads the body through getMessageBody.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * This class represents a Post Request.
 */
public class RestPostRequest extends RestRequest {

    /**
     * RestManager sends it as the JSON body; with null no body is sent.
     */
    private JSONObject messageBody;

    /**
     * @param messageBody messageBody
     * @param serviceUrl  serviceUrl
     */
    public RestPostRequest(JSONObject messageBody, String serviceUrl) {
        // The default headers are taken from Config at construction time, so later Config changes
        // do not affect this request.
        this.messageHeader = getDefaultHeaders();
        // The caller's JSONObject is kept, not copied, so later edits to it change this request's
        // body.
        this.messageBody = messageBody;
        this.serviceUrl = serviceUrl;
    }

    /**
     * @return messageBody
     */
    public JSONObject getMessageBody() {
        return messageBody;
    }
}
