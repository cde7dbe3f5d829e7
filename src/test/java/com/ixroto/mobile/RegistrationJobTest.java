/*
 * Runs registration end to end against a fresh CallServer for each test. One test registers,
 * checks that the notification socket connected and the state is REGISTERED, then unregisters and
 * checks DEREGISTERED. The other test lets a TestPeer subscribe as ann with one password, then
 * registers with a different password and expects failure with 401. Both tests get the provider
 * from MobileHarness before configure, so the Android services are bound before the package is
 * used.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants.RegistrationStates;
import com.ixroto.mobile.impl.ServiceProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.callserver.CallServer;

/** Registration against the stand-in call server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    private CallServer server;

    @Before
    public void setUp() {
        // Each test gets its own server, stopped in tearDown, so no user or password carries over
        // between tests.
        server = CallServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersOpensTheNotificationChannelAndUnregisters() throws Exception {
        ServiceProvider provider = MobileHarness.serviceProviderBehindCheck();
        MobileHarness.configure(server, "ann", "secret");
        RegistrationServiceInterface registration = provider.getRegistrationService();
        MobileHarness.Registration listener = MobileHarness.register(provider);
        assertTrue(listener.events.contains("registerSucceeded"));
        // register waited only for registerSucceeded or an error, so this also asserts that
        // socketConnected had arrived by then.
        assertTrue(listener.events.contains("socketConnected"));
        assertEquals(RegistrationStates.REGISTERED, registration.getRegistrationState());

        registration.unRegisterFromServer(listener);
        MobileHarness.await("unregistered", () -> listener.events.contains("unregisterSucceeded"));
        assertEquals(RegistrationStates.DEREGISTERED, registration.getRegistrationState());
    }

    @Test
    public void aWrongPasswordFailsTheRegistration() throws Exception {
        ServiceProvider provider = MobileHarness.serviceProviderBehindCheck();
        // Only the subscription matters here, so the peer's channel is closed right away.
        new TestPeer(server, "ann", "secret").subscribe().close(); // the server now knows ann's password
        MobileHarness.configure(server, "ann", "guess");
        MobileHarness.Registration listener = MobileHarness.register(provider);
        // State events are filtered out because how many arrive is not fixed. Every other event
        // must be absent, including any socket event.
        assertEquals(List.of("registerFailed"), listener.events.stream().filter(e -> !e.startsWith("state")).collect(Collectors.toList()));
        assertEquals(401, listener.error.getErrorCode());
        assertEquals(RegistrationStates.DEREGISTERED, provider.getRegistrationService().getRegistrationState());
    }
}
