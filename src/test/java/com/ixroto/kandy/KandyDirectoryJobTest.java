package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.billing.IKandyCredit;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** Presence and the address book, from Kandy.getServices() against the SDK server stand-in and Android's contacts. */
@RunWith(RobolectricTestRunner.class)
public class KandyDirectoryJobTest {
    private KandyHarness h;

    @Before
    public void setUp() throws Exception {
        h = KandyHarness.start();
        h.login("ann@lorvonia.test");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Fetched on every use rather than held in a field.
     */
    private static IKandyAddressBookService book() {
        return Kandy.getServices().getAddressBookService();
    }

    @Test
    public void retrievePresenceGivesLastSeenOfActiveUsers() throws Exception {
        // A one-minute margin before now: ann logged in during setUp, so her last-seen time must
        // be later than this.
        long before = System.currentTimeMillis() - 60_000;
        // Only ann logs in here, so she is expected among the presences and bob among the absent
        // records.
        ArrayList<KandyRecord> users = new ArrayList<>(List.of(new KandyRecord("ann@lorvonia.test"), new KandyRecord("bob@lorvonia.test")));
        Answer a = Answer.call(l -> Kandy.getServices().getPresenceService().retrievePresence(users, l));
        IKandyPresence ann = a.presences.get(0);
        assertEquals("ann@lorvonia.test", ann.getUser().getUri());
        assertTrue(ann.getLastSeenDate().getTime() > before);
        // The success callback splits the request into presences found and records without one.
        assertEquals(1, a.presences.size());
        assertEquals("bob@lorvonia.test", a.absent.get(0).getUri());
    }

    @Test
    public void deviceContactsFollowEachFilter() {
        // Registration creates the provider and runs onCreate, which replaces the static database,
        // so each test starts with empty tables.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // With no rows, a null filter array yields an empty list rather than an error.
        assertEquals(List.of(), names((KandyDeviceContactsFilter[]) null));
        // A null listener is refused by throwing IllegalArgumentException on the calling thread
        // instead of answering through a callback.
        assertThrows(IllegalArgumentException.class, () -> book().getDeviceContacts(null, null));
        // Arguments are name, in_visible_group, has_phone_number and starred; two identical Cid
        // rows check that duplicates are not merged.
        Contacts.add("Cid", 1, 0, 0);
        Contacts.add("Cid", 1, 0, 0);
        // Hidden has in_visible_group 0 and appears in no result below, not even under ALL,
        // despite its phone and starred flags.
        Contacts.add("Hidden", 0, 1, 1);
        long bob = Contacts.add("Bob", 1, 0, 0);
        // Email data row: data1 holds the address and data2 the type value "1".
        Contacts.data(bob, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@mail.test", "1");
        long ann = Contacts.add("Ann", 1, 1, 1);
        // Phone data row with the number in data1 and type value "2", which the test expects back
        // as MOBILE.
        Contacts.data(ann, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+15550100001", "2");
        // StructuredName row with data1 "Ann", data2 "Ann" and data3 "Lee"; the last_name asserted
        // below can only come from data3.
        Contacts.data(ann, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann", "Ann", "Lee");

        // Rows went in as Cid, Cid, Hidden, Bob, Ann, and names() does not sort, so this order
        // shows the service returns contacts sorted by display name.
        assertEquals(List.of("Ann", "Bob", "Cid", "Cid"), names((KandyDeviceContactsFilter[]) null));
        assertEquals(List.of("Ann", "Bob", "Cid", "Cid"), names(KandyDeviceContactsFilter.ALL));
        // Follows the has_phone_number column among visible contacts: Ann only, since Hidden is
        // not visible.
        assertEquals(List.of("Ann"), names(KandyDeviceContactsFilter.HAS_PHONE_NUMBER));
        assertEquals(List.of("Ann"), names(KandyDeviceContactsFilter.IS_FAVORITE));
        // Matched through the Email data row rather than a contacts column; only Bob has one.
        assertEquals(List.of("Bob"), names(KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS));
        // With ALL among several filters, the result equals ALL alone, so filters are not
        // intersected here.
        assertEquals(List.of("Ann", "Bob", "Cid", "Cid"), names(KandyDeviceContactsFilter.IS_FAVORITE, KandyDeviceContactsFilter.ALL));
        // With the name ordering, index 0 is Ann and carries the phone and name data; index 1
        // below is Bob with his email.
        IKandyContact a = Answer.call(l -> book().getDeviceContacts(null, l)).contacts.get(0);
        assertEquals("+15550100001", a.getNumbers().get(0).getNumber());
        assertEquals(KandyContactRecordType.MOBILE, a.getNumbers().get(0).getType());
        assertEquals("Lee", a.getData("last_name"));
        assertEquals("bob@mail.test", Answer.call(l -> book().getDeviceContacts(null, l)).contacts.get(1).getEmails().get(0).getAddress());
    }

    /**
     * Keeps the service's order unsorted so callers check ordering too; a cast null passes a null
     * array, whereas no arguments would pass an empty one.
     */
    private static List<String> names(KandyDeviceContactsFilter... filters) {
        List<String> out = new ArrayList<>();
        for (IKandyContact c : Answer.call(l -> book().getDeviceContacts(filters, l)).contacts) out.add(c.getDisplayName());
        return out;
    }

    @Test
    public void deviceAddressBookChangesReachListenersUntilUnregistered() {
        // Each add goes through the provider's insert, which calls notifyChange; the listeners are
        // expected to hear those changes.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AtomicInteger changes = new AtomicInteger(), stays = new AtomicInteger();
        // The listener interface has a single method, so each notification just bumps a counter.
        KandyAddressBookServiceNotificationListener l = changes::incrementAndGet, other = stays::incrementAndGet;
        book().registerNotificationListener(l);
        book().registerNotificationListener(other);
        Contacts.add("Eve", 1, 0, 0);
        // Both listeners must hear Eve's insert before l is removed.
        KandyHarness.await("change", () -> changes.get() > 0 && stays.get() > 0);
        book().unregisterNotificationListener(l);
        // Snapshots taken after unregistering; waiting until stays grows proves Fay's change was
        // delivered, so changes still equal to heard means l was skipped, not merely late.
        int heard = changes.get(), before = stays.get();
        Contacts.add("Fay", 1, 0, 0);
        KandyHarness.await("change for the listener left", () -> stays.get() > before);
        book().unregisterNotificationListener(other);
        assertEquals(heard, changes.get());
    }

    @Test
    public void domainDirectoryAllAndFiltered() {
        // The directory holds four users; directory() sorts names, so only membership is checked,
        // not server order.
        assertEquals(List.of("Ann Lee", "Bob Stone", "Carol Ray", "Dan Levi"), directory(null, null));
        // PHONE matches a part of the number: "447700" is found within Carol's "447700900003".
        assertEquals(List.of("Carol Ray"), directory(KandyDomainContactFilter.PHONE, "447700"));
        // Lower-case "stone" finds "Bob Stone" because the search is not case-sensitive here.
        assertEquals(List.of("Bob Stone"), directory(KandyDomainContactFilter.FIRST_AND_LAST_NAME, "stone"));
        assertEquals(List.of("Dan Levi"), directory(KandyDomainContactFilter.USER_ID, "dan"));
        // ALL searches every field, so "le" hits both Ann Lee and Dan Levi.
        assertEquals(List.of("Ann Lee", "Dan Levi"), directory(KandyDomainContactFilter.ALL, "le"));
        // Case-sensitive, "LE" matches nobody.
        assertEquals(List.of(), directory(KandyDomainContactFilter.ALL, "LE", true));
        IKandyContact carol = Answer.call(l -> book().getFilteredDomainDirectoryContacts(KandyDomainContactFilter.PHONE, false, "447700", l)).contacts.get(0);
        assertEquals("carol@lorvonia.test", carol.getServerIdentifier().getUri());
        assertEquals("447700900003", carol.getNumbers().get(0).getNumber());
        // A null search text fails with code 60000 instead of listing the whole directory.
        assertEquals(60000, Answer.call(l -> book().getFilteredDomainDirectoryContacts(KandyDomainContactFilter.ALL, false, null, l)).code);
    }

    /**
     * The varargs flag counts only by its length: any extra argument, true or false, makes the
     * search case-sensitive; a null filter ignores text and lists the whole directory.
     */
    private static List<String> directory(KandyDomainContactFilter filter, String text, boolean... caseSensitive) {
        Answer a = Answer.call(l -> {
            if (filter == null) book().getDomainDirectoryContacts(l);
            else book().getFilteredDomainDirectoryContacts(filter, caseSensitive.length > 0, text, l);
        });
        List<String> out = new ArrayList<>();
        for (IKandyContact c : a.contacts) out.add(c.getDisplayName());
        // A null comparator sorts by natural String order.
        out.sort(null);
        return out;
    }

    @Test
    public void personalContactsAddListRemove() {
        KandyContactParams p = new KandyContactParams();
        p.setDisplayName("Zed");
        p.addNumber(new KandyPhoneContactRecord("+15550199", KandyContactRecordType.MOBILE));
        p.addData("first_name", "Zed");
        // The returned contact carries the server id used to find and remove it below.
        IKandyContact added = Answer.call(l -> book().addContactToPersonalAddressBook(p, l)).contact;
        assertEquals("Zed", added.getDisplayName());

        List<IKandyContact> list = Answer.call(l -> book().getPersonalAddressBook(l)).contacts;
        // Exactly one entry, the contact just added, with its number and type intact.
        assertEquals(1, list.size());
        assertEquals(added.getId(), list.get(0).getId());
        assertEquals("+15550199", list.get(0).getNumbers().get(0).getNumber());
        assertEquals(KandyContactRecordType.MOBILE, list.get(0).getNumbers().get(0).getType());

        assertNull(Answer.call(l -> book().removePersonalAddressBookContact(added.getId(), l)).error);
        assertEquals(0, Answer.call(l -> book().getPersonalAddressBook(l)).contacts.size());
        // A second removal of the same id fails with 404, proving the first took effect on the
        // server.
        assertEquals(404, Answer.call(l -> book().removePersonalAddressBookContact(added.getId(), l)).code);
    }

    /** The device's contacts: Contacts and Data rows in SQLite, found by the resolver under the contacts authority. */
    public static class Contacts extends ContentProvider {
        /**
         * Static and replaced in each onCreate, so a fresh registration starts with empty tables
         * that query and insert then share.
         */
        private static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes the database live only in memory.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, in_visible_group INTEGER,"
                    + " has_phone_number INTEGER, starred INTEGER)");
            StringBuilder cols = new StringBuilder();
            // data1 through data15, all TEXT, so data() fills as many as it is given, in order,
            // and numbers are stored as strings.
            for (int i = 1; i <= 15; i++) cols.append(", data").append(i).append(" TEXT");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT" + cols + ")");
            return true;
        }

        /**
         * Inserts through the application's resolver, so the row travels URI, provider insert,
         * database; the new id is parsed back from the last path segment insert appends.
         */
        static long add(String name, int visible, int phone, int starred) {
            ContentValues v = new ContentValues();
            v.put("display_name", name);
            v.put("lookup", name);
            v.put("in_visible_group", visible);
            v.put("has_phone_number", phone);
            v.put("starred", starred);
            return Long.parseLong(Kandy.getApplicationContext().getContentResolver()
                    .insert(ContactsContract.Contacts.CONTENT_URI, v).getLastPathSegment());
        }

        /**
         * Both contact_id and raw_contact_id take the contact's id, so every contact acts as its
         * own single raw contact.
         */
        static void data(long contact, String mime, String... data) {
            ContentValues v = new ContentValues();
            v.put("contact_id", contact);
            v.put("raw_contact_id", contact);
            v.put("mimetype", mime);
            for (int i = 0; i < data.length; i++) v.put("data" + (i + 1), data[i]);
            Kandy.getApplicationContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment names the table: the Contacts URI ends in contacts and the
            // Data URI in data. Selection and arguments pass straight to SQLite, so callers must
            // use these columns; grouping is not supported.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            // This notification is what the address-book listeners are expected to react to.
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the URI with the new row id appended, e.g. .../contacts/3, whose last
            // segment add parses.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        /**
         * Type, delete and update do nothing; query and insert are all these tests use.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** One answer of any of the services' listeners, waited for on the main looper. */
    public static class Answer implements KandyPresenceResponseListener, KandyContactsListener, KandyContactListener, KandyResponseListener,
            KandyCountryInfoResponseListener, KandyUserCreditResponseListener, KandyDeviceProfileResponseListener {
        /**
         * Volatile because callbacks may run on another thread than the waiting test; code stays 0
         * unless a failure arrives.
         */
        public volatile boolean done;
        public volatile int code;
        public volatile String error;
        public ArrayList<IKandyPresence> presences;
        public ArrayList<KandyRecord> absent;
        public List<IKandyContact> contacts;
        public IKandyContact contact;
        public IKandyAreaCode area;
        public IKandyCredit credit;
        public ArrayList<IKandyDeviceProfile> profiles;

        /** Makes the call with a new Answer and waits for it. */
        public static Answer call(Consumer<Answer> request) {
            // The request may answer before accept returns or later; the wait covers both cases.
            Answer a = new Answer();
            request.accept(a);
            KandyHarness.await("answer", () -> a.done);
            return a;
        }

        /**
         * The code is kept apart from the text so tests can compare the number alone, as with 404
         * and 60000.
         */
        @Override public void onRequestFailed(int responseCode, String err) { code = responseCode; error = responseCode + " " + err; done = true; }
        @Override public void onRequestSucceed(ArrayList<IKandyPresence> p, ArrayList<KandyRecord> a) { presences = p; absent = a; done = true; }
        @Override public void onRequestSucceded(List<IKandyContact> c) { contacts = c; done = true; }
        @Override public void onRequestSucceded(IKandyContact c) { contact = c; done = true; }
        /**
         * Answers that carry no payload, such as a removal, set only done, leaving error null.
         */
        @Override public void onRequestSucceded() { done = true; }
        @Override public void onRequestSuccess(IKandyAreaCode a) { area = a; done = true; }
        @Override public void onRequestSuccess(IKandyCredit c) { credit = c; done = true; }
        @Override public void onRequestSuccess(ArrayList<IKandyDeviceProfile> p) { profiles = p; done = true; }
    }
}
