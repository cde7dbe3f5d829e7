package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.HashMap;
import java.util.List;

/**
 * This interface specifies an Addressbook service Contact
 *
 */
public interface IKandyContact {

    /**
     * This method allows to set the display name.
     *
     * @param displayName
     */
    void setDisplayName(String displayName);

    /**
     * This method allows to get the display name.
     *
     * @return The display name
     */
    String getDisplayName();

    /**
     * This function is used to return the kandy record used on Contact..
     *
     * @return KandyRecord
     */
    KandyRecord getServerIdentifier();

    /**
     * This method allows to set the KandyRecord used on Contact.
     *
     * @param number
     */
    void setServerIdentifier(KandyRecord number);

    /**
     * This function is used to return the contact id.
     *
     * @return String:Contact_id
     */
    String getId();

    /**
     * This method sets the contact Id.
     *
     * @param id
     */
    void setId(String id);

    /**
     * This method allows to get all associated Contact data.
     *
     * @return All data as HashMap
     */

    HashMap<String, String> getAllData();

    /**
     * This method allows to get the contact data by key.
     *
     * @param key
     * @return Value as String or NULL if there were no data for that key
     */
    String getData(String key);

    /**
     * This method allows to add the contact data as key<->value.
     * If there were values for that key, they are all replaced.
     *
     * @param key
     * @param value
     */
    void addData(String key, String value);

    /**
     * Adds a phone number to the contact.
     *
     * @param phone
     */
    void addNumber(final KandyPhoneContactRecord phone);

    /**
     * @return The contact's phone numbers
     */
    List<KandyPhoneContactRecord> getNumbers();

    /**
     * Adds an email address to the contact.
     *
     * @param email
     */
    void addEmail(final KandyEmailContactRecord email);

    /**
     * @return The contact's email addresses
     */
    List<KandyEmailContactRecord> getEmails();

    /**
     * This class contains Contact predefined Data types
     */
    public static class Data {

        /**
         * This interface contains Contact predefined types
         */
        public static interface PredifinedType {


            /**
             * Available string constant for ADDRESS_BOOK_CONTACT predefined Keys
             */
            public static final String KANDY_CONTACT_RECORD_ID_KEY       = "record_id";
            /**
             * These strings are the keys for getData and addData. Changing a value means data
             * stored under the old key is no longer found through the constant.
             */
            public static final String KANDY_CONTACT_FIRST_NAME_KEY      = "first_name";
            public static final String KANDY_CONTACT_MIDDLE_NAME_KEY     = "middle_name";
            public static final String KANDY_CONTACT_LAST_NAME_KEY       = "last_name";
            public static final String KANDY_CONTACT_CREATION_DATE_KEY   = "creation_date";
            public static final String KANDY_CONTACT_MODIFICATION_DATE_KEY = "modification_date";
            /**
             * This and the next constant lack the _KEY suffix but are used as keys in the same
             * way.
             */
            public static final String KANDY_CONTACT_DOMAIN_NAME         = "domain_name";
            public static final String KANDY_CONTACT_ASSOCIATED_DID      = "associated_did" ;
            public static final String KANDY_CONTACT_NOTE_KEY            = "note" ;
            /**
             * "company" and ORGANIZATION_COMPANY ("organization_company") are separate keys, so a
             * value stored under one is not returned for the other.
             */
            public static final String KANDY_CONTACT_COMPANY_KEY         = "company" ;
            public static final String KANDY_CONTACT_PHOTO_KEY           = "photo";
            public static final String KANDY_CONTACT_THUMBNAIL_KEY       = "thumbnail";
            /**
             * The ORGANIZATION_* keys share the map with the KANDY_CONTACT_* keys. Every value
             * must stay distinct, or two fields would overwrite each other.
             */
            public static final String ORGANIZATION_JOB_DESCRIPTION      = "organization_job_description";
            public static final String ORGANIZATION_COMPANY              = "organization_company";
            public static final String ORGANIZATION_TITLE                = "organization_title";
            public static final String ORGANIZATION_DEPARTMENT           = "organization_department";
        }
    }
}
