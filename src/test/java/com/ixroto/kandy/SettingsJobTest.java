/*
 * Tests the global settings and the routing of log output, each against a fresh KandyHarness. The
 * settings test logs in to read the flags the server sends. It follows the harness server's count
 * of open websockets while power saving is toggled, and it makes a provisioning request fail with
 * a wrong domain secret. The logging test installs a logger that records only priority and tag,
 * and checks that the log level decides which lines reach it.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.IKandyLogger;
import com.ixroto.kandy.api.utils.KandyLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Global settings (host, server flags, power saver, domain secret) and logging (levels, setLogger). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private KandyHarness h;

    @Before
    public void setUp() throws Exception {
        h = KandyHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void globalSettingsTakeServerFlagsAndDrivePowerSaverAndSecret() throws Exception {
        IKandyGlobalSettings settings = Kandy.getGlobalSettings();
        // Before any login the reported host URL is the harness server's.
        assertEquals(h.sdkServer.getHostUrl(), settings.getKandyHostURL());
        h.login("ann@lorvonia.test");
        // Checked after login, with the values the harness server sends: both reports enabled,
        // wakeup before call disabled.
        assertTrue(settings.isAnalyticsReportEnabled() && settings.isQualityCallReportEnabled());
        assertFalse(settings.isWakeupDestinationBeforeCallEnabled());
        // Login opens exactly one websocket for the user, as counted by the harness server.
        KandyHarness.await("websocket", () -> h.sdkServer.openSockets("ann") == 1);

        // Turning power saver on closes the user's websocket and turning it off reopens it, seen
        // as the count going from 1 to 0 to 1.
        settings.setPowerSaverEnable(true);
        KandyHarness.await("socket closed", () -> h.sdkServer.openSockets("ann") == 0);
        settings.setPowerSaverEnable(false);
        KandyHarness.await("socket reopened", () -> h.sdkServer.openSockets("ann") == 1);
        h.logout();

        // A wrong domain secret makes the provisioning request fail with 403.
        settings.setKandyDomainSecret("not-the-secret");
        KandyHarness.Result r = new KandyHarness.Result();
        Kandy.getProvisioning().requestCode(KandyValidationMethoud.SMS, "15550100098", "US", r);
        KandyHarness.await("refused", () -> r.done);
        // The real secret is restored before the assertion, so a failing check still leaves the
        // harness with its own secret.
        settings.setKandyDomainSecret(h.sdkServer.getApiSecret());
        assertEquals(403, r.code);
    }

    @Test
    public void logLevelFiltersWhatTheAppLoggerGets() throws Exception {
        KandyLog log = Kandy.getKandyLog();
        // Saved so the finally block can restore the level the other tests expect.
        int level = log.getLogLevel();
        List<String> lines = new CopyOnWriteArrayList<>();
        // Records "priority tag" only, so the checks match on the level and the tag prefix without
        // depending on message text.
        log.setLogger(new IKandyLogger() {
            @Override public void log(int priority, String tag, String msg) { lines.add(priority + " " + tag); }
            @Override public void log(int priority, String tag, String msg, Throwable t) { log(priority, tag, msg); }
        });
        try {
            log.setLogLevel(KandyLog.Level.DEBUG);
            h.login("bob@lorvonia.test");
            // At DEBUG level, debug lines from the connection manager and lines whose tag starts
            // with KANDY_SPiDRSDK_ both reach the app logger.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(KandyLog.Level.DEBUG + " KANDY_ConnectionManager")));
            assertTrue(lines.stream().anyMatch(l -> l.contains(" KANDY_SPiDRSDK_")));
            h.logout();

            log.setLogLevel(KandyLog.Level.ERROR);
            lines.clear();
            KandyHarness.Result r = new KandyHarness.Result();
            // A login with a wrong password still produces log lines at ERROR level, and the check
            // requires every recorded line to carry ERROR priority.
            Kandy.getAccess().login(new KandyRecord("bob@lorvonia.test"), "not-bob", r);
            KandyHarness.await("refused", () -> r.done);
            assertFalse(lines.isEmpty());
            assertTrue(lines.toString(), lines.stream().allMatch(l -> l.startsWith(KandyLog.Level.ERROR + " ")));
        } finally {
            log.setLogLevel(level);
            new KandyLog();
        }
    }
}
