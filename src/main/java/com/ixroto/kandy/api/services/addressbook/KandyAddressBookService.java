/*
 * A lazily created singleton that exposes the address book operations by forwarding each call,
 * unchanged, to the address book module. That module is reached through
 * KandyCore.getInstance().getModules() at the moment of each call. The class keeps no state apart
 * from its own instance. All results and events come back through the listeners the caller passes
 * in, not through return values.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * This is the main access to the address book functionality:
 * personal address book, device contacts and domain directory contacts.
 *
 */
public class KandyAddressBookService implements IKandyAddressBookService {
    // LOGTAG
    private static final String TAG = KandyAddressBookService.class.getSimpleName();
    /**
     * Singleton Instance
     */
    private static KandyAddressBookService sInstance = null;

    /**
     * Private Constructor.
     */
    private KandyAddressBookService() {
        // The constructor is private, so this log line runs only when getInstance creates the
        // single instance.
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * This is a singleton-API through which you can access all
     * functionalities of the KANDY SDK related to the Address Book Service.
     *
     * @return The singleton instance for the AddressBookService class.
     */
    public static synchronized KandyAddressBookService getInstance() {
        // The method is synchronized, so two threads making the first call at the same time cannot
        // build two instances. Creation waits until the first request.
        if (sInstance == null) {
            sInstance = new KandyAddressBookService();
        }

        return sInstance;
    }

    @Override
    public void addContactToPersonalAddressBook(KandyContactParams contact, KandyContactListener listener) {
        // The module is looked up again on every call rather than cached here, so each call uses
        // whatever module KandyCore holds at that moment. The outcome is delivered to the
        // listener.
        KandyCore.getInstance().getModules().getAddressBookModule().addContactToPersonalAddressBook(contact, listener);
    }

    @Override
    public void getDeviceContacts(KandyDeviceContactsFilter[] filters, KandyContactsListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().getDeviceContacts(filters, listener);
    }

    @Override
    public void getDomainDirectoryContacts(KandyContactsListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().getDomainDirectoryContacts(listener);
    }

    @Override
    public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean is_case_sensitive_search, String search_string, KandyContactsListener listener) {
        // The filter, case flag and search string are not checked here. The module receives them
        // exactly as given.
        KandyCore.getInstance().getModules().getAddressBookModule().getFilteredDomainDirectoryContacts(filter, is_case_sensitive_search, search_string, listener);
    }

    @Override
    public void getPersonalAddressBook(KandyContactsListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().getPersonalAddressBook(listener);
    }

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().registerNotificationListener(listener);
    }

    @Override
    public void removePersonalAddressBookContact(String contactKey, KandyResponseListener listener) {
        // The parameter is named contactKey here but fills the interface's contactId. It is
        // forwarded as is.
        KandyCore.getInstance().getModules().getAddressBookModule().removePersonalAddressBookContact(contactKey, listener);
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // Removal resolves the module the same way registration does, at call time, through
        // KandyCore.
        KandyCore.getInstance().getModules().getAddressBookModule().unregisterNotificationListener(listener);
    }
}
