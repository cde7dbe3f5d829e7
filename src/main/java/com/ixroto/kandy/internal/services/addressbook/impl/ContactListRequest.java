/*
 * Turns a JSON response holding a "contacts" array into a list of contacts and passes it to the
 * contacts listener through onRequestSucceded. A null response, a missing "contacts" array or an
 * empty one each produce an empty list reported as success, not as a failure. Each entry is read
 * field by field, and most absent fields are only logged. An entry without "full_user_id" is
 * dropped. The display name is built from the first and last names, with user_id as the fallback.
 */
package com.ixroto.kandy.internal.services.addressbook.impl;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.KandyContact;
import com.ixroto.kandy.response.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListRequest extends BaseRequest {
    private static final String TAG = ContactListRequest.class.getSimpleName();
    /**
     * Same object the base class keeps as listener, held here with its narrower type so a contact
     * list can be delivered.
     */
    KandyContactsListener contactsListener;

    public ContactListRequest(KandyContactsListener listener) {
        super(listener);
        contactsListener = listener;
    }

    @Override
    public void parseResponse(JSONObject response) {
        // Created before any check so that every early return reports an empty list rather than
        // null.
        ArrayList<IKandyContact> contactList = new ArrayList<IKandyContact>();
        if (null == response) {
            contactsListener.onRequestSucceded(contactList);
            return;
        }
        JSONArray contacts;
        try {
            contacts = response.getJSONArray("contacts");
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
            contactsListener.onRequestSucceded(contactList);
            return;
        }
        // Only logs the empty case before giving the same empty-list success that the loop would
        // give.
        if (contacts.length() < 1) {
            KandyLog.d(TAG, "parseMessages:  no contacts returned");
            contactsListener.onRequestSucceded(contactList);
            return;
        }
        for (int i = 0; i < contacts.length(); ++i) {
            JSONObject contactObj;
            try {
                // An entry that is not a JSON object is logged and skipped, and the remaining
                // entries are still parsed.
                contactObj = contacts.getJSONObject(i);
            } catch (JSONException e) {
                KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
                continue;
            }

            String value = null;
            KandyContact contactObject = new KandyContact();
            String domain = null;
            try {
                // user_id becomes the display name first, so it remains if no first or last name
                // is found below.
                value = contactObj.getString("user_id");
                contactObject.setDisplayName(value);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            String first = null;
            try {
                first = contactObj.getString("user_first_name");
                contactObject.addData("first_name", first);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            String last = null;
            try {
                last = contactObj.getString("user_last_name");
                contactObject.addData("last_name", last);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            // construct name from components
            if (null == first) {
                // With no first name, user_id stands in for it in the composed name.
                first = value;
            }
            // Example: first "Ann" and last "Lee" give "Ann Lee"; first "Ann" with no last name
            // gives "Ann"; last "Lee" with neither a first name nor a user_id gives "Lee".
            if (null != last) {
                if (null != first) {
                    last = first + " " + last;
                }
            } else {
                last = first;
            }
            // Stays null only when first name, last name and user_id are all absent, and then no
            // display name is set.
            if (null != last) {
                contactObject.setDisplayName(last);
            }
            try {
                domain = contactObj.getString("domain_name");
                contactObject.addData("domain_name", domain);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            try {
                String phone = contactObj.getString("user_phone_number");
                // The response carries no phone type, so the number is stored with type OTHER.
                KandyPhoneContactRecord cRecord = new KandyPhoneContactRecord(phone,
                        KandyContactRecordType.OTHER);
                contactObject.addNumber(cRecord);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }

            // "full_user_id" is required. If it is absent, the JSONException below skips the
            // entry. If the value is rejected by KandyRecord, the contact is still kept with a
            // null server identifier.
            try {
                String full_user_id = contactObj.getString("full_user_id");
                KandyRecord cRecord;
                try {
                    cRecord = new KandyRecord(full_user_id);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
                    cRecord = null;
                }
                contactObject.setServerIdentifier(cRecord);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                continue;
            } catch (IllegalArgumentException e) {
                KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
                continue;
            }

            contactList.add(contactObject);
        }
        // Reported as success even when every entry was skipped.
        contactsListener.onRequestSucceded(contactList);

    }

}
