package com.ixroto.kandy.internal.services.addressbook.api;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Every operation returns void and reports its outcome only through the listener passed in, as
 * either a success callback or a failure callback. setNotificationListener and
 * removeNotificationListener form a pair, so remove with the same instance that was set. The
 * device filter is an array, and domain lookups combine a field filter, a prefetch flag and a
 * global search term.
 */
public interface AddressBookService {

    /**
     * Get the address book contact information for the Kandy user corresponding to the provided
     * account ID.
     *
     * @param _accountId Account ID of user.
     * @param listener   Listener that will get called with the callback instance corresponding to
     *                   the success or failure of the operation.
     */
    void getContactById(String _accountId, KandyResponseListener listener);

    /**
     * Get the address book contacts.
     *
     * @param listener Listener that will get called with the callback instance corresponding to
     *                 the success or failure of the operation.
     */
    void getAllContacts(KandyContactsListener listener);

    /**
     * Get the domain contacts.
     *
     * @param filter      Which domain contact field to filter by
     * @param shouldFetch If all the data for a contact should be pre-fetched
     * @param searchTerm  Global search term
     * @param listener    Listener that will get called with the callback instance corresponding to
     *                    the success or failure of the operation.
     */
    void getDomainContacts(KandyDomainContactFilter filter,
                           boolean shouldFetch,
                           String searchTerm,
                           KandyContactsListener listener);

    /**
     * Get the contacts from the device address book.
     *
     * @param filter   the filters to apply to the device contacts.
     * @param listener Listener that will get called with the callback instance corresponding to
     *                 the success or failure of the operation.
     */
    void getDeviceContacts(KandyDeviceContactsFilter[] filter, KandyContactsListener listener);

    /**
     * Request to synchronize the user's contacts.
     *
     * @param listener Listener that will get called with the callback instance corresponding to
     *                 the success or failure of the operation.
     */
    void syncContacts(KandyContactsListener listener);

    /**
     * Get the contact described by the specified contact parameters.
     *
     * @param contactParams the contact parameters
     * @param listener      Listener that will get called with the callback instance corresponding to
     *                      the success or failure of the operation.
     */
    void getContact(KandyContactParams contactParams, KandyContactListener listener);

    /**
     * Set the listener to receive address book notification messages.
     *
     * @param listener Listener that will receive notification messages.
     */
    void setNotificationListener(KandyAddressBookServiceNotificationListener listener);

    /**
     * Remove the listener for address book notification messages.
     *
     * @param listener Listener that was previously registered for notification messages.
     */
    void removeNotificationListener(KandyAddressBookServiceNotificationListener listener);
}
