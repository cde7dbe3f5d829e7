package com.ixroto.kandy.response;

import org.json.JSONObject;

/**
 * Parameters of a request that are sent as its JSON body.
 */
public abstract class JsonRequest {

    /**
     * @return the request body, or null when it cannot be built
     */
    public abstract JSONObject toJSON();
}
