/*
 * Turns a received notification into an IMEntity. It reads five string fields from one nested
 * parameters object and passes each to the matching setter. The listener is left unset.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;

/**
 * An instant message received on the "spidr_im" topic. The "IM" notification carries the message
 * under "imnotificationParams", named like the IM response's "imresponseNotificationParams", with
 * the fields of the outgoing imRequest plus the sender:
 * {"eventType":"IM","imnotificationParams":{"fromUrl","toUrl","message","charset","type"}}.
 * A missing field stays null. OutgoingIM(IncomingIM, String) builds the reply from it.
 */
public class IncomingIM extends IMEntity {

    private static final String PARAMS_KEY = "imnotificationParams";

    private static final String FROM_KEY = "fromUrl";

    private static final String TO_KEY = "toUrl";

    private static final String MESSAGE_KEY = "message";

    private static final String CHARSET_KEY = "charset";

    private static final String TYPE_KEY = "type";

    /**
     * Each value is looked up by a pair of parameters key and field key, so the field names must
     * match the nested object exactly. fromUrl becomes the sender, toUrl the recipient and type
     * the client type.
     */
    public IncomingIM(NotificationData data) {
        setFromAddress(data.getSubDataString(PARAMS_KEY, FROM_KEY));
        setToAddress(data.getSubDataString(PARAMS_KEY, TO_KEY));
        setMessage(data.getSubDataString(PARAMS_KEY, MESSAGE_KEY));
        setCharSet(data.getSubDataString(PARAMS_KEY, CHARSET_KEY));
        setClientType(data.getSubDataString(PARAMS_KEY, TYPE_KEY));
    }
}
