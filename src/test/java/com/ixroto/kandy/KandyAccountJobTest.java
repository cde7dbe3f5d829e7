/*
 * Tests the location, billing and device profile services for a logged-in user. Each test logs ann
 * in on a fresh harness. Answer.call runs one request with a listener and waits, then exposes its
 * error, code and result fields. The SDK's singletons keep the system services of the context they
 * were first made with, so the tests reach those instances by reflection and shadow them, not the
 * current application's.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.KandyDirectoryJobTest.Answer;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.services.location.KandyLocationStatus;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.location.CurrentLocationProvider;
import com.ixroto.kandy.telephony.TelephonyHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Location, billing and device profiles, from Kandy.getServices() against the SDK server stand-in and Android. */
@RunWith(RobolectricTestRunner.class)
public class KandyAccountJobTest {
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

    private static IKandyLocationService location() {
        return Kandy.getServices().getLocationService();
    }

    /** The system service a singleton of the package holds (it keeps the one from its first context). */
    private static <T> T held(Object owner, String field) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own class, not inherited ones,
        // and a wrong name throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T fails only where the caller uses the value.
        @SuppressWarnings("unchecked") T t = (T) f.get(owner);
        return t;
    }

    @Test
    public void getCountryInfoByTheNetworkMcc() throws Exception {
        TelephonyManager tm = held(TelephonyHelper.getInstance(), "telephonyManager");
        // The first three digits of the operator string are the MCC that the lookup uses; the
        // asserts below give the country it must resolve to.
        shadowOf(tm).setNetworkOperator("42501");
        Answer a = Answer.call(l -> location().getCountryInfo(l));
        assertNull(a.error);
        assertEquals("972", a.area.getCountryCode());
        assertEquals("IL", a.area.getCountryNameShort());
        assertEquals("Israel", a.area.getCountryNameLong());
        // An operator whose MCC has no country entry makes the same request fail with code 404.
        shadowOf(tm).setNetworkOperator("99901");
        assertEquals(404, Answer.call(l -> location().getCountryInfo(l)).code);
    }

    @Test
    public void getCurrentLocationOnceFromTheLocationManager() throws Exception {
        LocationManager lm = held(CurrentLocationProvider.getInstance(), "locationManager");
        Location[] got = new Location[1];
        String[] failed = new String[1];
        KandyCurrentLocationListener l = new KandyCurrentLocationListener() {
            @Override public void onCurrentLocationReceived(Location location) { got[0] = location; }
            @Override public void onCurrentLocationFailed(int code, String error) { failed[0] = code + " " + error; }
        };
        // One request must deliver exactly one fix: a second simulated location after the first
        // has arrived must not reach the listener.
        location().getCurrentLocation(l);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        shadowOf(lm).simulateLocation(fix);
        KandyHarness.await("location", () -> got[0] != null);
        assertEquals(32.08, got[0].getLatitude(), 1e-9);
        got[0] = null;
        shadowOf(lm).simulateLocation(fix);
        // An always-true await only lets queued work run once before checking that no second fix
        // came.
        KandyHarness.await("idle", () -> true);
        assertNull("a single update", got[0]);

        location().getCurrentLocation(l);
        // With both providers disabled, a pending request fails with code 30000. They are enabled
        // again because the singleton's LocationManager outlives this test.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        KandyHarness.await("provider disabled", () -> failed[0] != null);
        assertTrue(failed[0], failed[0].startsWith("30000 "));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        try {
            // A null listener is refused by throwing KandyIllegalArgumentException, not through a
            // callback.
            location().getCurrentLocation(null);
            fail();
        } catch (KandyIllegalArgumentException expected) {
        }
    }

    @Test
    public void reportLocationIsStoredForTheDevice() throws Exception {
        Location where = new Location(LocationManager.GPS_PROVIDER);
        where.setLatitude(51.5);
        where.setLongitude(-0.12);
        where.setAccuracy(8);
        // The long country name is what the server stores as country_long_code, as the assert
        // below checks.
        KandyLocationParams p = new KandyLocationParams(where, KandyLocationStatus.AVAILABLE, "GB", "United Kingdom");
        assertNull(Answer.call(l -> location().reportLocation(p, l)).error);
        String device = Kandy.getSession().getKandyUser().getKandyDeviceId();
        // The stored report is read back by device id as JSON, so both the field names and their
        // values are checked.
        JSONObject stored = new JSONObject(h.sdkServer.reportedLocation(device));
        assertEquals(51.5, stored.getDouble("latitude"), 1e-9);
        assertEquals(8, stored.getDouble("accuracy_meters"), 1e-9);
        assertEquals("AVAILABLE", stored.getString("location_status"));
        assertEquals("United Kingdom", stored.getString("country_long_code"));
        KandyLocationParams noStatus = new KandyLocationParams(where, null, "GB", "United Kingdom");
        // The same report without a status fails through the listener with code 511.
        assertEquals(511, Answer.call(l -> location().reportLocation(noStatus, l)).code);
    }

    @Test
    public void getUserCreditIsUnpaidUntilSet() {
        Answer a = Answer.call(l -> Kandy.getServices().getBillingService().getUserCredit(l));
        assertNull(a.error);
        // A user whose credit was never set reads as zero credit with no packages, not as an
        // error.
        assertEquals(0, a.credit.getCredit(), 0);
        assertEquals(0, a.credit.getPackages().size());
        h.sdkServer.setCredit("ann@lorvonia.test", 12.5, "EUR");
        // The package expires 86,400,000 ms, one day, after now, so it is still listed when read
        // back.
        h.sdkServer.addPackage("ann@lorvonia.test", "talk-100", 100, System.currentTimeMillis() + 86_400_000L);
        a = Answer.call(l -> Kandy.getServices().getBillingService().getUserCredit(l));
        assertEquals(12.5, a.credit.getCredit(), 0);
        assertEquals("EUR", a.credit.getCurrency());
        assertEquals("talk-100", a.credit.getPackages().get(0).getPackageId());
        assertEquals(100, a.credit.getPackages().get(0).getRemainingTime(), 0);
    }

    @Test
    public void deviceProfilesListAndUpdate() {
        String device = Kandy.getSession().getKandyUser().getKandyDeviceId();
        Answer a = Answer.call(l -> Kandy.getServices().getProfileService().getUserDeviceProfiles(l));
        assertNull(a.error);
        // The logged-in device is the user's only profile, so index 0 is this device.
        assertEquals(1, a.profiles.size());
        assertEquals(device, a.profiles.get(0).getKandyDeviceId());
        assertNull(Answer.call(l -> Kandy.getServices().getProfileService().updateDeviceProfile(new KandyDeviceProfileParams("Ann's phone"), l)).error);
        a = Answer.call(l -> Kandy.getServices().getProfileService().getUserDeviceProfiles(l));
        assertEquals("Ann's phone", a.profiles.get(0).getDeviceDisplayName());
        // A null params object fails through the listener with code 501 instead of throwing.
        assertEquals(501, Answer.call(l -> Kandy.getServices().getProfileService().updateDeviceProfile(null, l)).code);
    }
}
