/*
 * Holds the plain state of one instant message through getters and setters that check nothing.
 * Every field starts null until something sets it. IncomingIM fills these fields from a received
 * notification, and each value is returned exactly as it was stored.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;

/**
 * Fields shared by incoming and outgoing instant messages: the two addresses, the text, its
 * charset, the client type and the listener that hears about the message.
 */
public class IMEntity {

    /**
     * For a received message this is read from toUrl, and it can stay null when that field is
     * missing.
     */
    private String toAddress;

    private String fromAddress;

    private String message;

    /**
     * Stored as text and passed through unchanged; this class does not convert or check the
     * message with it.
     */
    private String charSet;

    private String clientType;

    /**
     * Stored and returned as given; nothing in this class invokes it.
     */
    private ImApplicationListener imApplicationListener;

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public ImApplicationListener getImApplicationListener() {
        return imApplicationListener;
    }

    public void setImApplicationListener(ImApplicationListener imApplicationListener) {
        this.imApplicationListener = imApplicationListener;
    }
}
