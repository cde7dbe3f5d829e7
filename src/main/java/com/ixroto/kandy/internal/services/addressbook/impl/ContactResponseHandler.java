/*
 * Turns a server response into a KandyContact and hands it to the listener given at construction.
 * The contact may come wrapped under a "contact" key or as the response object itself.
 */
package com.ixroto.kandy.internal.services.addressbook.impl;

import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.chat.media.KandyContact;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONObject;

/**
 * Reads the contact of a response ({"contact":{...}} or the contact itself) with
 * KandyContact.initFromJson.
 */
public class ContactResponseHandler extends BaseRequest {

    private KandyContactListener contactListener;

    public ContactResponseHandler(KandyContactListener listener) {
        super(listener);
        contactListener = listener;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            // A null response ends in a failure report with code 501, and no contact is built.
            onFailure(501, " empty response");
            return;
        }
        JSONObject contactJson = response.optJSONObject("contact");
        KandyContact contact = new KandyContact();
        // optJSONObject gives null when the key is absent or not an object, so a wrapped contact
        // is read from the inner object and anything else is read whole.
        contact.initFromJson(contactJson != null ? contactJson : response);
        if (contactListener != null) {
            contactListener.onRequestSucceded(contact);
        }
    }
}
