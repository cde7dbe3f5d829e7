/*
 * Turns a JSON response's "contacts" array into a contact list and passes it to the contacts
 * listener as success. A null response, a missing array or an empty one each give an empty list.
 * Each entry fills its own contact through initFromJson.
 */
package com.ixroto.kandy.internal.services.addressbook.impl;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.KandyContact;
import com.ixroto.kandy.response.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleContactListRequest extends BaseRequest {
    private static final String TAG = SimpleContactListRequest.class.getSimpleName();
    KandyContactsListener contactsListener;

    public SimpleContactListRequest(KandyContactsListener listener) {
        super(listener);
        contactsListener = listener;
    }

    @Override
    public void parseResponse(JSONObject response) {
        ArrayList<IKandyContact> contactList = new ArrayList<IKandyContact>();
        if (null == response) {
            contactsListener.onRequestSucceded(contactList);
            return;
        }
        // Set to null only to satisfy definite assignment; every path that reaches the length
        // check has assigned it.
        JSONArray contacts = null;
        try {
            contacts = response.getJSONArray("contacts");
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
            contactsListener.onRequestSucceded(contactList);
            return;
        }
        if (contacts.length() < 1) {
            KandyLog.d(TAG, "parseMessages:  no contacts returned");
            contactsListener.onRequestSucceded(contactList);
            return;
        }
        for (int i = 0; i < contacts.length(); ++i) {
            JSONObject contactObj;
            try {
                // A JSONException from reading the entry or from initFromJson skips only that
                // entry. The add comes after initialization, so a partly filled contact is never
                // listed.
                contactObj = contacts.getJSONObject(i);
                KandyContact contactObject = new KandyContact();
                contactObject.initFromJson(contactObj);
                contactList.add(contactObject);
            } catch (JSONException e) {
                KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }

        }
        // Success is reported even if every entry failed to parse.
        contactsListener.onRequestSucceded(contactList);
    }

}
