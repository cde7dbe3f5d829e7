package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * The  AddressBook Service allows user to perform own AddressBook operations.
 * User allowed to get a personal AddressBook and add new Contacts to it, remove it,
 * get contacts from a device Contact List and get contacts from a Domain Directory.
 */

public interface IKandyAddressBookService {

    /**
     * The function allows the user to get a contact list from a device local AddressBook
     *
     * @param filters  The {@link com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter} filter is to be used;
     *                 can be Null.
     * @param listener Response listener
     */
    void getDeviceContacts(final KandyDeviceContactsFilter[] filters, final KandyContactsListener listener);

    /**
     * The function allows the user to get the Contact List from the
     * user's domain directory
     *
     * @param listener Response listener from the server
     */
    void getDomainDirectoryContacts(final KandyContactsListener listener);

    /**
     * The function allows the user to get a contact list from a domain's Address Book.
     * It could be the Contact List from the caller's domain.
     *
     * @param filter                   The {@link com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter} filter
     *                                 is to be used.
     * @param is_case_sensitive_search Defines whether the search should be case sensitive.
     * @param search_string            The search string
     * @param listener                 Response listener from the server
     */
    void getFilteredDomainDirectoryContacts(final KandyDomainContactFilter filter,
                                            final boolean is_case_sensitive_search,
                                            final String search_string,
                                            final KandyContactsListener listener);

    /**
     * The function adds a new contact to the personal AddressBook
     *
     * @param contact  {@link com.ixroto.kandy.api.services.addressbook.KandyContactParams} for adding to a personal AddressBook
     * @param listener Response listener from the server
     */
    void addContactToPersonalAddressBook(KandyContactParams contact, KandyContactListener listener);

    /**
     * The function removes a contact
     * with specific contact Id from AddressBook
     *
     * @param contactId the Id of contact
     * @param listener  Response listener from the server
     */
    void removePersonalAddressBookContact(String contactId, KandyResponseListener listener);

    /**
     * The function allows the user to get a personal contact list from the
     * <code>Kandy</code> server
     *
     * @param listener Response listener from the server
     */
    void getPersonalAddressBook(KandyContactsListener listener);

    /**
     * Observe the Addressbook callback from the server
     *
     * @param listener Addressbook event listener from the server
     */
    void registerNotificationListener(KandyAddressBookServiceNotificationListener listener);

    /**
     * It takes a listener as input to remove the AddressBook listener
     *
     * @param listener Addressbook event listener
     */
    void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener);
}
