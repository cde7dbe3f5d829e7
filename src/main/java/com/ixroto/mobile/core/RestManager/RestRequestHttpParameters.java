package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class is to create Http Get Parameters.
 */
public class RestRequestHttpParameters {

    /**
     * The parameters keep their insertion order and may repeat, and RestManager appends them to
     * the URL in that order.
     */
    private List<BasicNameValuePair> httpParameters = new ArrayList<BasicNameValuePair>();

    /**
     * This method is to add a Get Parameter.
     *
     * @param headerItemName  headerItemName
     * @param headerItemValue headerItemValue
     */
    public void addHttpParameter(String headerItemName, String headerItemValue) {
        // BasicNameValuePair rejects a null name. The value must not be null either, because
        // RestManager URL-encodes it.
        httpParameters.add(new BasicNameValuePair(headerItemName, headerItemValue));
    }

    /**
     * This method is to add an item to get parameters
     *
     * @param headerItem headerItem
     */
    public void addHttpParameter(BasicNameValuePair headerItem) {
        httpParameters.add(headerItem);
    }

    /**
     * This method is to get parameters
     *
     * @return parameters
     */
    public List<BasicNameValuePair> getParams() {
        // This returns the list itself, so additions made through it change the query that is
        // built.
        return httpParameters;
    }
}
