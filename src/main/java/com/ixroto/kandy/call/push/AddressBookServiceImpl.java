/*
 * Implements the address book service over two sources: REST calls to the Kandy host for the
 * personal address book and the domain directory, and the Android contacts provider for device
 * contacts. Each server method gets an access token from RequestFactory and, when the token is
 * missing, reports code 510 to the listener and sends nothing. Otherwise it sends the request
 * through HttpExecutor with a response handler that calls the listener back. getDeviceContacts
 * reads the device database on a thread of its own in two passes, then sorts the result. One
 * shared ContentObserver turns device contact changes into onDeviceAddressBookChanged
 * notifications for the registered listeners.
 */
package com.ixroto.kandy.call.push;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.chat.media.KandyContact;
import com.ixroto.kandy.core.services.addressbook.BaseAddressBookService;
import com.ixroto.kandy.internal.services.addressbook.impl.ContactResponseHandler;
import com.ixroto.kandy.internal.services.addressbook.impl.ContactListRequest;
import com.ixroto.kandy.internal.services.addressbook.impl.SimpleContactListRequest;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.RequestFactory.RequestType;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.core.services.common.UrlBuilder;
import com.ixroto.kandy.device.DeviceContacts;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Address book service backed by the Kandy server and the device contacts.
 * <p> </p>
 * This class is intended to be used internally.
 */
public class AddressBookServiceImpl extends BaseAddressBookService {

    // Constants
    private static final String TAG = AddressBookServiceImpl.class.getSimpleName();

    /**
     * Each server path begins with KandyBuildConfig.version, so every endpoint below is versioned
     * the same way.
     */
    private static final String DEVICE_ADDRESS_BOOKS_PATH = KandyBuildConfig.version + "/devices/addressbooks";
    private static final String DEVICE_HINTS_PATH = KandyBuildConfig.version + "/devices/addressbooks/hints";
    private static final String DOMAIN_DIRECTORY_PATH = KandyBuildConfig.version + "/domains/directories/native";
    private static final String USER_DIRECTORY_PATH = KandyBuildConfig.version + "/users/directories/native";
    private static final String DOMAIN_SEARCH_PATH = KandyBuildConfig.version + "/domains/directories/native/search";
    private static final String PHONE_NUMBER_SEARCH_PATH = KandyBuildConfig.version + "/domains/directories/native/searches/phone_number";
    private static final String NAME_SEARCH_PATH = KandyBuildConfig.version + "/domains/directories/native/searches/name";
    private static final String USER_ID_SEARCH_PATH = KandyBuildConfig.version + "/domains/directories/native/searches/user_id";

    // Instance
    private static AddressBookServiceImpl instance = null;

    /**
     * This single observer is shared by all notification listeners; the same instance is later
     * passed to unregisterContentObserver, so it must not be replaced.
     */
    private ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Forwards the change to the base class, which notifies the registered listeners.
            AddressBookServiceImpl.super.onDeviceAddressBookChanged();
        }
    };

    /* Private constructor to prevent creation of instances*/
    private AddressBookServiceImpl() {
        KandyLog.d(TAG,"initialize "+TAG);
    }

    /**
     * Singleton method for a {@code AddressBookServiceImpl} instace
     *
     * @return an instance of {@code AddressBookServiceImpl} object.
     */
    public static synchronized AddressBookServiceImpl getInstance() {
        // Lazily creates the one instance; synchronized so that concurrent first calls cannot
        // create two.
        if (instance == null)
            instance = new AddressBookServiceImpl();

        return instance;
    }


    /**
     * Maps the search filter to its endpoint, for example PHONE to the path ending in
     * searches/phone_number; ALL and any value without its own case use the general search path.
     */
    private static String getSearchPath(KandyDomainContactFilter filter) {

        String searchPath;

        switch (filter) {

            case ALL:
                searchPath = DOMAIN_SEARCH_PATH;
                break;

            case PHONE:
                searchPath = PHONE_NUMBER_SEARCH_PATH;
                break;

            case FIRST_AND_LAST_NAME:
                searchPath = NAME_SEARCH_PATH;
                break;

            case USER_ID:
                searchPath = USER_ID_SEARCH_PATH;
                break;

            default:
                searchPath = DOMAIN_SEARCH_PATH;
                break;
        }

        return searchPath;
    }

    /**
     * @return the path of the user's personal address book
     */
    private String buildRequestUrl() {

        // Builds the same personal address book path for add, get and remove; only the HTTP verb
        // and parameters differ.
        UrlBuilder strBuilder = new UrlBuilder();

        strBuilder
                .appendVersion()
                .appendUsers()
                .appendAddressBooks()
                .appendPersonal();

        return strBuilder.build();
    }

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
       // Adds the listener in the base class before registering the observer, so a change that
       // arrives right away already has someone to notify.
       super.registerNotificationListener(listener);
        Uri mUri = DeviceContacts.ContactColumns.CONTENT_URI;
        // The true argument also reports changes on URIs below the contacts URI, not just on the
        // URI itself.
        Kandy.getApplicationContext().getContentResolver().registerContentObserver(mUri, true, observer);
    }

    @Override
    public void addContactToPersonalAddressBook(KandyContactParams contact, KandyContactListener listener) {
        // Personal address book calls use the user token; the domain directory calls below use the
        // domain token.
        String token = RequestFactory.getAccessToken(RequestType.USER);

        if (token == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }

            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);

        // The contact travels as a JSON body in the POST, while the token travels as a query
        // parameter.
        HttpExecutor.post(getHostUrl(), buildRequestUrl(), params, contact.toJson(), new ContactResponseHandler(listener));
    }

    @Override
    public void getPersonalAddressBook(KandyContactsListener listener) {
        String token = RequestFactory.getAccessToken(RequestType.USER);

        if (token == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }

            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);

        // The result is read by SimpleContactListRequest, while the domain directory calls use
        // ContactListRequest.
        HttpExecutor.get(getHostUrl(), buildRequestUrl(), params, null, new SimpleContactListRequest(listener));
    }

    @Override
    public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean caseSensitive, String searchString, KandyContactsListener listener) {
        KandyLog.d(TAG, "getDomainDirectory: ");

        // A null search string is rejected before any token lookup, so this failure is reported
        // even when the user is not logged in.
        if (searchString == null) {
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_INVALID_SEARCH_STRING, "Search string is null");
            }

            return;
        }

        String token = RequestFactory.getAccessToken(RequestType.DOMAIN);

        if (token == null) {
            KandyLog.e(TAG, "getDomainContacts:  invalid accessToken");

            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }

            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);
        params.add("search_string", searchString);
        // The server takes the flag as "1" or "0" rather than true or false.
        params.add("case_sensitive", caseSensitive ? "1" : "0");

        final String path = getSearchPath(filter);

        HttpExecutor.get(getHostUrl(), path, params, null, new ContactListRequest(listener));
    }

    @Override
    public void removePersonalAddressBookContact(String mContactId, KandyResponseListener listener) {
        String token = RequestFactory.getAccessToken(RequestType.USER);

        if (token == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }

            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);
        // The contact to delete is named only by the contact_id query parameter; the DELETE has no
        // body.
        params.add("contact_id", mContactId);

        HttpExecutor.delete(getHostUrl(), buildRequestUrl(), params, null, new ResponseRequest(listener));
    }

    @Override
    public void getDeviceContacts(final KandyDeviceContactsFilter[] filters, final KandyContactsListener listener) {
        // Checked on the calling thread, before the worker starts, because every result is
        // delivered through this listener.
        if (listener == null) {
            throw new IllegalArgumentException("The listener is mandatory for this API call");
        }

        // The database is read on a new thread named after the class, so the listener is called
        // back on that thread and not on the caller's.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;

                try {
                    // The filters are applied only in this first query; the data pass below keeps
                    // only rows whose contact id this query returned.
                    cursor = DeviceContacts.queryContacts(filters);
                } catch (SQLiteException ex) {
                    KandyLog.e(TAG, " " + ex.getLocalizedMessage(), ex);
                    // A database error is reported with code 501 and no contacts are read.
                    listener.onRequestFailed(501, ex.getLocalizedMessage());
                    return;
                }

                // With no matching contacts the listener gets an empty list as a success, not a
                // failure.
                if (cursor.getCount() < 1) {
                    KandyLog.w(TAG, "getDeviceContacts:  no contacts found");
                    listener.onRequestSucceded(new ArrayList<IKandyContact>());
                    cursor.close();
                    return;
                }

                // Maps the contact id to its contact so that the data rows of the second query can
                // be attached by id.
                final Map<Long, KandyContact> contacts = new HashMap<Long, KandyContact>(cursor.getCount());

                while (cursor.moveToNext()) {
                    final long id = DeviceContacts.ContactColumns.getId(cursor);
                    final String displayName = DeviceContacts.ContactColumns.getDisplayName(cursor);

                    KandyContact contact = new KandyContact();
                    contact.setDisplayName(displayName);

                    contacts.put(id, contact);
                }

                cursor.close();

                KandyLog.d(TAG, "contacts count: " + contacts.size());

                // Second pass: every data row on the device, each with its contact id and MIME
                // type, fills in numbers, e-mails, names and organisation fields.
                cursor = DeviceContacts.queryAllData();

                // Only contacts with an e-mail are returned when HAS_EMAIL_ADDRESS comes before any ALL filter
                boolean isSortByEmail = false;

                // Filters are scanned in order and the first ALL or HAS_EMAIL_ADDRESS decides; for
                // example {HAS_EMAIL_ADDRESS, ALL} selects e-mail mode and {ALL,
                // HAS_EMAIL_ADDRESS} does not.
                if (filters != null) {
                    for (KandyDeviceContactsFilter filter : filters) {
                        if (KandyDeviceContactsFilter.ALL.equals(filter)) {
                            break;
                        } else if (KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS.equals(filter)) {
                            isSortByEmail = true;
                            break;
                        }
                    }
                }

                // In e-mail mode only contacts collected here are returned, so a contact with no
                // non-null e-mail row is left out.
                List<IKandyContact> kandyConatctsListWithEmail = new ArrayList<IKandyContact>();

                while (cursor.moveToNext()) {
                    // Skips data rows of contacts the first query did not return.
                    KandyContact contact = contacts.get(DeviceContacts.DataColumns.getContactId(cursor));
                    if (contact == null)
                        continue;

                    String mimeType = DeviceContacts.DataColumns.getMimeType(cursor);
                    String displayValue = null;
                    KandyContactRecordType type = null;
                    // A contact can have several phone, e-mail and name rows; each non-null value
                    // adds another record.
                    if (DeviceContacts.DataColumns.isPhoneMimeType(mimeType)) {

                        displayValue = DeviceContacts.DataColumns.getDisplayValue(cursor);
                        type = DeviceContacts.DataColumns.getPhoneType(cursor);

                        if (displayValue != null) {
                            contact.addNumber(new KandyPhoneContactRecord(displayValue, type));
                        }

                    } else if (DeviceContacts.DataColumns.isEmailMimeType(mimeType)) {
                        displayValue = DeviceContacts.DataColumns.getDisplayValue(cursor);
                        type = DeviceContacts.DataColumns.getEmailType(cursor);
                        if (displayValue != null) {
                            contact.addEmail(new KandyEmailContactRecord(displayValue, type));

                            // A contact with two e-mail rows reaches this line twice; the contains
                            // check keeps it in the list once.
                            if (isSortByEmail && !kandyConatctsListWithEmail.contains(contact))
                                kandyConatctsListWithEmail.add(contact);

                        }
                    } else if (DeviceContacts.DataColumns.isNameMimeType(mimeType)) {
                        // For structured names, data2 is stored as first_name, data3 as last_name
                        // and data5 as middle_name.
                        displayValue = DeviceContacts.DataColumns.getData2(cursor);

                        if (displayValue != null) {
                            contact.addData("first_name", displayValue);
                        }

                        displayValue = DeviceContacts.DataColumns.getData3(cursor);

                        if (displayValue != null) {
                            contact.addData("last_name", displayValue);
                        }

                        displayValue = DeviceContacts.DataColumns.getData5(cursor);

                        if (displayValue != null) {
                            contact.addData("middle_name", displayValue);
                        }

                    } else if (DeviceContacts.DataColumns.isOrganizationMimeType(mimeType)) {

                        // Organisation rows store company, title, department and job description,
                        // each only when not null.
                        displayValue = DeviceContacts.DataColumns.getPhoneValue(cursor);

                        if (displayValue != null) {
                            contact.addData("organization_company", displayValue);
                        }

                        displayValue = DeviceContacts.DataColumns.getData4(cursor);

                        if (displayValue != null) {
                            contact.addData("organization_title", displayValue);
                        }

                        displayValue = DeviceContacts.DataColumns.getData5Text(cursor);

                        if (displayValue != null) {
                            contact.addData("organization_department", displayValue);
                        }

                        displayValue = DeviceContacts.DataColumns.getData6(cursor);

                        if (displayValue != null) {
                            contact.addData("organization_job_description", displayValue);
                        }
                    }
                }

                cursor.close();

                // Exactly one success callback follows: either the e-mail list sorted by display
                // name or all contacts in display-name order.
                if (isSortByEmail) {
                    {
                        Collections.sort(kandyConatctsListWithEmail, new ContactNameComparator());
                    }
                } else {

                    // The comparator orders map keys, which are contact ids, by the display names
                    // it looks up in this map.
                    DisplayNameComparator displayNameComparator = new DisplayNameComparator(contacts);

                    // Because compare falls back to the id when two names are equal, contacts
                    // sharing a name stay as separate entries instead of replacing each other in
                    // the TreeMap.
                    TreeMap<Long, KandyContact> tm = new TreeMap<Long, KandyContact>(displayNameComparator);

                    tm.putAll(contacts);

                    final ArrayList<IKandyContact> outputContacts = new ArrayList<IKandyContact>(contacts.size());
                    // Example: ids 7 "Bob", 3 "Ann" and 5 "Bob" come out as 3, 5, 7, with the two
                    // Bobs in id order.
                    outputContacts.addAll(tm.values());

                    listener.onRequestSucceded(outputContacts);
                }

                // In e-mail mode the listener receives the sorted list of contacts that have an
                // e-mail.
                if (isSortByEmail)
                    listener.onRequestSucceded(kandyConatctsListWithEmail);
            }


        }, TAG).start();
    }

    public String getHostUrl() {
        // The host is read from AnalyticsManager on each call rather than cached, so a later
        // change to the host URL applies to the next request.
        return AnalyticsManager.getInstance().getKandyHostURL();
    }


    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        super.unregisterNotificationListener(listener);
        // Removes the shared observer added in registerNotificationListener once no listener remains.
        if (listeners.isEmpty())
            Kandy.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void getDomainDirectoryContacts(KandyContactsListener listener) {
        KandyLog.d(TAG, "getDomainContacts: ");
        String token = RequestFactory.getAccessToken(RequestType.DOMAIN);
        // The path depends on which token is available and is chosen below.
        String path = null;

        String userToken = RequestFactory.getAccessToken(RequestType.USER);
        // The domain token wins when present, with the domain directory path; otherwise a
        // non-empty user token is used with the user directory path.
        if (token == null || TextUtils.isEmpty(token)) {

            // With neither token, a present listener gets code 510 and no request is sent.
            if (userToken == null || TextUtils.isEmpty(userToken)) {
                if (listener != null) {
                    listener.onRequestFailed(510, "invalid access token");
                    return;
                }

                // Reached only when there is no token and no listener.
                token = null;
            } else {
                path = USER_DIRECTORY_PATH;
                token = userToken;
            }
        } else {
            path = DOMAIN_DIRECTORY_PATH;
        }

        QueryParams params = RequestFactory.createQueryParams(token);
        // Results are parsed by ContactListRequest, the same handler used by the filtered search.
        HttpExecutor.get(getHostUrl(), path, params, null, new ContactListRequest(listener));

    }

    /**
     * Orders contacts by String.compareTo on their display names, which is case-sensitive, so
     * "Zed" sorts before "adam".
     */
    private class ContactNameComparator implements Comparator {

        public int compareByDisplayName(IKandyContact kandyContact1, IKandyContact kandyContact2) {
            return kandyContact1.getDisplayName().compareTo(kandyContact2.getDisplayName());
        }

        @Override
        public int compare(Object kandyContact1, Object kandyContact2) {
            return compareByDisplayName((IKandyContact) kandyContact1, (IKandyContact) kandyContact2);
        }

    }

    /**
     * Orders contact ids by the display names of their contacts in the given map; used as the
     * TreeMap comparator in getDeviceContacts.
     */
    private class DisplayNameComparator implements Comparator {
        private Map<Long, KandyContact> contactsById;

        public DisplayNameComparator(Map<Long, KandyContact> contactsById) {
            this.contactsById = contactsById;
        }

        /**
         * Returns 0 when both ids, both contacts or both display names are missing, and otherwise
         * puts the missing side first.
         */
        public int compareByDisplayName(Long o1, Long o2) {
            // if both values are null return 0
            if ((o2 == null) && (o1 == null)) {
                return 0;
            }
            // if both objects do not exist return 0
            if (contactsById.get(o2) == null && contactsById.get(o1) == null) {
                return 0;
            }
            // if both display names are null return 0
            if (contactsById.get(o2).getDisplayName() == null && contactsById.get(o1).getDisplayName() == null) {
                return 0;
            }
            // A missing id, contact or display name on the first side sorts it before the second
            // side; for example a null name compares below "Ann".
            if (o1 == null) {
                return -1;
            }
            if (contactsById.get(o1) == null) {
                return -1;
            }
            if (contactsById.get(o1).getDisplayName() == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            if (contactsById.get(o2) == null) {
                return 1;
            }
            if (contactsById.get(o2).getDisplayName() == null) {
                return 1;
            }
            // With both names present the result is String.compareTo, so ordering is
            // case-sensitive.
            return contactsById.get(o1).getDisplayName().compareTo(contactsById.get(o2).getDisplayName());
        }

        @Override
        public int compare(Object o1, Object o2) {
            int result = compareByDisplayName((Long) o1,(Long) o2);
            // Equal names fall back to the numeric id, so two distinct ids never compare as 0.
            return (result != 0 || o1 == null || o2 == null) ? result : ((Long) o1).compareTo((Long) o2);
        }

    }
}
