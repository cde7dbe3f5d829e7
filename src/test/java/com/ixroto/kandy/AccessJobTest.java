/*
 * Drives the access flow through the public Kandy API against the harness's SDK server. It checks
 * connection states, listener events, session identity, tokens and open sockets per user. Each
 * test starts a fresh harness and stops it afterwards, so no login carries over between tests.
 * State changes arrive on the SDK's own threads, so every check waits with KandyHarness.await on a
 * condition instead of asserting at once.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.services.calls.KandyRecord;

import com.ixroto.kandy.socket.SocketManager;
import com.ixroto.kandy.watchdog.Watchdog;
import com.ixroto.kandy.watchdog.WatchdogBase;
import com.ixroto.kandy.watchdog.WatchdogListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Initialize, login (record and password, token), connection state and events, sleep, logout, the next login. */
@RunWith(RobolectricTestRunner.class)
public class AccessJobTest {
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
    public void loginWithRecordReachesConnectedAndLogoutDisconnects() throws Exception {
        // A fresh harness starts logged out, so the first login must go from DISCONNECTED through
        // CONNECTING to CONNECTED.
        assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());
        h.login("ann@lorvonia.test");
        // containsAll ignores the order and any extra events, and the whole list is printed as the
        // failure message.
        assertTrue(h.events.list.toString(), h.events.list.containsAll(
                java.util.List.of("config", "state CONNECTING", "state CONNECTED", "socketConnected")));
        assertEquals("ann@lorvonia.test", Kandy.getSession().getKandyUser().getUserId());
        assertEquals("lorvonia.test", Kandy.getSession().getKandyDomain().getName());
        // Ann's token is kept so that carol's later login can be shown to run on a different
        // token.
        String annToken = com.ixroto.kandy.core.KandyCore.getInstance().getRegistry().getUserInfo().getAccessToken();
        h.logout();
        KandyHarness.await("DISCONNECTED", () -> Kandy.getAccess().getConnectionState() == KandyConnectionState.DISCONNECTED);

        // After that logout, a wrong password is refused rather than run on ann's session.
        h.events.list.clear();
        KandyHarness.Result r = new KandyHarness.Result();
        // Called directly rather than through h.login so that the failure can be read from the
        // Result: the code is 403, the listener hears invalidUser and the state stays
        // DISCONNECTED.
        Kandy.getAccess().login(new KandyRecord("bob@lorvonia.test"), "not-bob", r);
        KandyHarness.await("answer", () -> r.done);
        assertEquals(403, r.code);
        assertTrue(h.events.list.toString(), h.events.list.contains("invalidUser"));
        assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());

        // Another user's login runs on that user's own token and socket.
        h.login("carol@lorvonia.test");
        // Counting sockets per user shows that ann's socket was closed at logout and was not
        // reused for carol.
        KandyHarness.await("carol's socket", () -> h.sdkServer.openSockets("carol") == 1);
        assertEquals(0, h.sdkServer.openSockets("ann"));
        assertTrue(!annToken.equals(com.ixroto.kandy.core.KandyCore.getInstance().getRegistry().getUserInfo().getAccessToken()));
    }

    @Test
    public void goToSleepThenLoginWithToken() throws Exception {
        h.login("carol@lorvonia.test");
        String token = com.ixroto.kandy.core.KandyCore.getInstance().getRegistry().getUserInfo().getAccessToken();
        // The test relies on the stored token staying usable after goToSleep, because the token
        // login below must succeed with it.
        Kandy.getAccess().goToSleep();
        KandyHarness.await("asleep", () -> Kandy.getAccess().getConnectionState() == KandyConnectionState.DISCONNECTED);
        KandyHarness.Result r = new KandyHarness.Result();
        // A login with the token alone must bring back the same user, which the user id confirms.
        Kandy.getAccess().login(token, r);
        KandyHarness.await("token login", () -> r.done);
        assertEquals(null, r.error);
        assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
        assertEquals("carol@lorvonia.test", Kandy.getSession().getKandyUser().getUserId());
        h.logout();
    }

    @Test
    public void websocketPingGetsPongAndReconnectsAfterServerDrop() throws Exception {
        h.login("dan@lorvonia.test");
        SocketManager sockets = SocketManager.getInstance();
        KandyHarness.await("websocket", () -> sockets.isWebSocketConnected() && h.sdkServer.openSockets("dan") == 1);
        java.util.List<String> pings = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The current Watchdog is kept so that the reconnect wait can tell a newly built
        // connection from this one.
        Watchdog watchdog = sockets.getConnection();
        watchdog.addListener(new WatchdogListener() {
            @Override public void onPingSuccess() { pings.add("success"); }
            @Override public void onPingFailed() { pings.add("failed"); }
        });
        ((WatchdogBase) watchdog).runPinger();
        KandyHarness.await("pong", () -> !pings.isEmpty());
        assertEquals("[success]", pings.toString());

        // Dropping the sockets on the server side must make the SDK build a new connection object
        // and reopen exactly one socket for dan.
        h.sdkServer.dropSockets();
        KandyHarness.await("reconnect", () -> sockets.getConnection() != watchdog && sockets.isWebSocketConnected()
                && h.sdkServer.openSockets("dan") == 1);
        h.logout();
        KandyHarness.await("socket closed", () -> h.sdkServer.openSockets("dan") == 0);

        // After a logout and a new login, a network that comes back reconnects the socket too.
        h.login("dan@lorvonia.test");
        KandyHarness.await("websocket", () -> sockets.isWebSocketConnected());
        Watchdog before = sockets.getConnection();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is set to null and then back, with a broadcast each time, to simulate
        // losing and regaining it. Idling the main looper delivers each broadcast before the next
        // change.
        for (NetworkInfo info : new NetworkInfo[] {null, network}) {
            shadowOf(cm).setActiveNetworkInfo(info);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        KandyHarness.await("reconnect on network", () -> sockets.getConnection() != before && sockets.isWebSocketConnected());
    }
}
