/*
 * Holds one address-book contact and converts it to and from JSON: an id, a display name, a map of
 * typed data strings, phone and email records, and a server record. initFromJson reads each
 * section inside its own try block, so a missing or malformed section is logged and skipped while
 * later sections are still read. toJson writes the same keys back and wraps them under a "contact"
 * key. The data map and both lists stay null until the first add call or parsed entry creates
 * them. The private getServerIdentifier and parseServerIdentifier read and write the server record
 * for the contact and for each phone and email record.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyContact implements IKandyContact, JsonSerializable {

    /**
     * Typed data strings keyed by type, such as first_name and last_name from data_by_type; null
     * until addData first runs.
     */
    private HashMap<String, String> mData;
    private List<KandyEmailContactRecord> mEmails;
    private List<KandyPhoneContactRecord> mNumbers;
    private String mId;
    private String mDisplayName;
    /**
     * Server record for the whole contact; each phone and email record can carry its own as well.
     */
    private KandyRecord mServerIdentifier;
    /** Tag used for log messages */
    private static final String TAG = KandyContact.class.getSimpleName();

    /**
     * @return the numbers
     */
    @Override
    public List<KandyPhoneContactRecord> getNumbers() {
        // Returns the internal list itself, not a copy, and null when no number was added or
        // parsed.
        return mNumbers;
    }

    /**
     * @return the id of the contact
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     * @return the display name
     */
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return the data
     */
    @Override
    public HashMap<String, String> getAllData() {
        // The live map is returned, so a caller's changes alter this contact; null until the first
        // addData.
        return mData;
    }

    /**
     * @return the data
     */
    @Override
    public String getData(String dataType) {
        // Needs mData to exist: before any addData call or parsed data_by_type entry it is null,
        // and this call then throws NullPointerException.
        return mData.get(dataType);
    }

    /**
     * @return the emails
     */
    @Override
    public List<KandyEmailContactRecord> getEmails() {
        return mEmails;
    }

    /**
     * Add a contact data
     */
    @Override
    public void addData(String dataType, String value) {
        // Created on first use, so a contact with no data keeps mData null and toJson leaves out
        // data_by_type.
        if (mData == null) {
            mData = new HashMap<>();
        }
        // A repeated dataType replaces the earlier value.
        mData.put(dataType, value);
    }

    /**
     * Add contact email
     *
     * @param email
     *            the email record to add
     */
    @Override
    public void addEmail(KandyEmailContactRecord email) {
        if (mEmails == null) {
            mEmails = new ArrayList<>();
        }
        // There is no duplicate check: adding the same record twice stores it twice, and toJson
        // writes it twice.
        mEmails.add(email);
    }

    /**
     * Add contact number
     *
     * @param number
     *            the phone record to add
     */
    @Override
    public void addNumber(KandyPhoneContactRecord number) {
        if (mNumbers == null) {
            mNumbers = new ArrayList<>();
        }
        mNumbers.add(number);
    }

    /**
     * Set the name of the contact
     *
     * @param name
     *            the name to set
     */
    @Override
    public void setDisplayName(String name) {
        mDisplayName = name;
    }

    /**
     * @param server_identifier
     *            the server identifier to set
     */
    @Override
    public void setServerIdentifier(KandyRecord server_identifier) {
        mServerIdentifier = server_identifier;
    }

    /**
     * Returns the contact-level record; the private overload taking a JSONObject parses one from
     * JSON instead.
     */
    @Override
    public KandyRecord getServerIdentifier() {
        return mServerIdentifier;
    }

    /**
     * Set the id of the contact
     *
     * @param id
     *            the id to set
     */
    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String toString() {
        // Null parts print as empty strings, so a contact named "Ann" with no records gives "Ann"
        // followed by three spaces; a null name prints as "null".
        return mDisplayName + " " + (mNumbers != null ? mNumbers : "") + " "
                + (mEmails != null ? mEmails : "") + " " + (mData != null ? mData : "");
    }

    @Override
    public void initFromJson(JSONObject contact) {

        // id:
        try {
            // getString throws when contact_id is missing, so the id keeps its previous value and
            // only a warning is logged.
            String id = contact.getString("contact_id");
            setId(id);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        // display name:
        try {
            String name = contact.getString("display_name");
            setDisplayName(name);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        // addresses are read but not parsed:
        try {
            JSONArray addresses = contact.getJSONArray("addresses_list");
            if (addresses != null) {
                addresses.length();
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        // phone numbers:
        try {
            JSONArray phones = contact.getJSONArray("phones_list");
            // Each phone entry is parsed in its own try, so an entry missing value or
            // value_descriptor is skipped and the rest are still added.
            if (phones != null && phones.length() > 0) {
                for (int i = 0; i < phones.length(); i++) {
                    try {
                        JSONObject phone = phones.getJSONObject(i);

                        String number = phone.getString("value");
                        String type = phone.getString("value_descriptor");
                        KandyContactRecordType kandyType = KandyContactRecordType.fromString(type);
                        KandyPhoneContactRecord newNumber = new KandyPhoneContactRecord(number, kandyType);

                        try {
                            // The server record is optional per number: when server_identifier is
                            // absent, the exception is caught here and the number is still added
                            // without it.
                            KandyRecord server_id = getServerIdentifier(phone);
                            if (server_id != null) {
                                newNumber.setServerIdentifier(server_id);
                            }
                        } catch (JSONException e) {
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        } catch (KandyIllegalArgumentException e) {
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        }
                        addNumber(newNumber);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                    }

                }
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        // mails:
        try {
            JSONArray mails = contact.getJSONArray("mails_list");
            if (mails != null && mails.length() > 0) {
                for (int i = 0; i < mails.length(); i++) {
                    try {
                        JSONObject mail = mails.getJSONObject(i);

                        String email = mail.getString("value");
                        String type = mail.getString("value_descriptor");
                        KandyContactRecordType kandyType = KandyContactRecordType.fromString(type);
                        KandyEmailContactRecord newEmail = new KandyEmailContactRecord(email, kandyType);

                        try {
                            KandyRecord server_id = getServerIdentifier(mail);
                             newEmail.setServerIdentifier(server_id);

                        } catch (JSONException e) {
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        } catch (KandyIllegalArgumentException e) {
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        }
                        addEmail(newEmail);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        // names:
        try {
            String firstName = null;;
            String lastName = null;
            // Each data_by_type entry whose value reads as a string is copied into mData, and
            // first_name and last_name are picked out on the way. If the object is missing, mData
            // and the display name are left untouched.
            JSONObject datas = contact.getJSONObject("data_by_type");
            Iterator<String> carKeys = datas.keys();
            // Looping through all the data fields..
            while (carKeys.hasNext()) {
                String key = carKeys.next();
                try {
                    String value = datas.getString(key);
                    addData(key, value);
                    if (key.equals("first_name")) {
                         firstName = value;
                    }
                    if (key.equals("last_name")) {
                         lastName = value;
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }
            }
            // The name is built from the two parts: "Ann" and "Lee" give "Ann Lee", only "Lee"
            // gives "Lee", and neither keeps the name taken from display_name. Because this
            // section runs after display_name was read, a built name overrides it.
            String name;
            if (firstName != null){
                name = firstName;
            }else{
                name = null;
            }

            if (lastName != null){
                if (name != null){
                    name += " "+ lastName;
                }else{
                    name = lastName;
                }
            }

            if (name != null){
                mDisplayName = name;
            }

        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        //server_identifier:
        try {
            // A failure here leaves mServerIdentifier unchanged, because the assignment only runs
            // after a successful read.
            KandyRecord server_id = getServerIdentifier(contact);
            mServerIdentifier = server_id;
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads server_identifier from the given object, turning domain_name, user_id and the integer
     * record_type into a KandyRecord. A missing key throws JSONException. Both declared exceptions
     * go to the caller, which logs them and leaves that record without a server identifier.
     */
    private KandyRecord getServerIdentifier(JSONObject data) throws JSONException, KandyIllegalArgumentException {
        JSONObject server_id = data.getJSONObject("server_identifier");
        KandyRecord kandyRecord = null;
        if (server_id != null) {
            String domain = server_id.getString("domain_name");
            String user_id = server_id.getString("user_id");
            KandyRecordType type = KandyRecordType.fromInt(server_id.getInt("record_type"));
            kandyRecord = new KandyRecord(user_id, domain, type);
        }

        return kandyRecord;
    }

    /**
     * Writes the record in the shape getServerIdentifier reads, plus record_association_type fixed
     * at 1 and full_user_id joined as user@domain. For example, user "u1" on domain "d1" gives
     * "u1@d1".
     */
    private void parseServerIdentifier(JSONObject contact, KandyRecord serverIdentifier) {

        JSONObject server_id_json = new JSONObject();

        try {
            String domain = serverIdentifier.getDomain();
            server_id_json.put("domain_name", domain);

            String user_id = serverIdentifier.getUserName();
            server_id_json.put("user_id", user_id);

            int recordType = KandyRecordType.toInt(serverIdentifier.getType());
            server_id_json.put("record_type", recordType);

            int recordAssociationType = 1;
            server_id_json.put("record_association_type", recordAssociationType);

            String fullId = user_id + "@" + domain;
            server_id_json.put("full_user_id", fullId);

            // Attached last, so if an earlier put fails, the partly filled object is never added
            // to the target.
            contact.put("server_identifier", server_id_json);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

    }

    @Override
    public JSONObject toJson() {
        // initFromJson reads the inner contact object, so passing it this wrapper would find none
        // of its keys; pass the value under "contact" instead.
        JSONObject requestPayload = new JSONObject();
        JSONObject contact = new JSONObject();

        // put Id:
        try {
            contact.put("contact_id", mId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        // put display name:
        try {
            contact.put("display_name", mDisplayName);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        // put data:
        if (mData != null && !mData.isEmpty()) {

            // The map's entries are copied into a new JSONObject; an empty map is skipped, so
            // data_by_type is written only when data exists.
            JSONObject data = new JSONObject(mData);

            if (data != null) {
                try {
                    contact.put("data_by_type", data);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        // put server_identifier
        if (mServerIdentifier != null) {
            parseServerIdentifier(contact, mServerIdentifier);
        }


        // put mails:
        if (mEmails != null && !mEmails.isEmpty()) {
            JSONArray mails = new JSONArray();
            for (int i = 0; i < mEmails.size(); i++) {
                KandyEmailContactRecord email = mEmails.get(i);

                JSONObject mail = new JSONObject();

                try {
                    String address = email.getAddress();
                    mail.put("value", address);

                    // This text is what initFromJson later hands to
                    // KandyContactRecordType.fromString when reading value_descriptor.
                    String type = email.getType().toString();
                    mail.put("value_descriptor", type);

                    if (email.getServerIdentifier() != null) {
                        parseServerIdentifier(mail, email.getServerIdentifier());
                    }

                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }

                // Appended even when a put above failed, so an entry can lack value_descriptor or
                // its server record.
                mails.put(mail);
            }

            if (mails != null) {
                try {
                    contact.put("mails_list", mails);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        // put numbers:
        if (mNumbers != null && !mNumbers.isEmpty()) {
            JSONArray phones = new JSONArray();
            for (int i = 0; i < mNumbers.size(); i++) {
                KandyPhoneContactRecord phone = mNumbers.get(i);

                JSONObject new_phone = new JSONObject();

                try {
                    String number = phone.getNumber();
                    new_phone.put("value", number);

                    String type = phone.getType().toString();
                    new_phone.put("value_descriptor", type);

                    if (phone.getServerIdentifier() != null) {
                        parseServerIdentifier(new_phone, phone.getServerIdentifier());
                    }

                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }

                // As with mails, the entry is appended even if one of its puts failed.
                phones.put(new_phone);
            }

            if (phones != null) {
                try {
                    contact.put("phones_list", phones);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        try {
            // The whole contact is nested under the single key "contact", and this wrapper is what
            // the method returns.
            requestPayload.put("contact", contact);

        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        // Logs only the inner contact, not the returned wrapper.
        KandyLog.d(TAG, "conversion to JSON: " + contact);

        return requestPayload;
    }
}
