package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class represents a Header for the Rest Request.
 */
public class RestHeader {

    /**
     * This is a list, not a map, so duplicate header names are kept, in the order they were added.
     */
    private List<BasicNameValuePair> messageHeader = new ArrayList<BasicNameValuePair>();

    /**
     * @param headerItemName  headerItemName
     * @param headerItemValue headerItemValue
     */
    public void addHeaderItem(String headerItemName, String headerItemValue) {
        // BasicNameValuePair rejects a null name, so a null name is stored as an empty name
        // instead. The value is kept as given, even when it is null.
        if (headerItemName == null) {
            messageHeader.add(new BasicNameValuePair("", headerItemValue));
        } else {
            messageHeader.add(new BasicNameValuePair(headerItemName, headerItemValue));
        }
    }

    /**
     * @param headerItem headerItem
     */
    public void addHeaderItem(BasicNameValuePair headerItem) {
        messageHeader.add(headerItem);
    }

    /**
     * @return messageHeader
     */
    public List<BasicNameValuePair> getMessageHeader() {
        // This returns the list itself, so any item a caller adds here is sent with the request.
        return messageHeader;
    }

}
