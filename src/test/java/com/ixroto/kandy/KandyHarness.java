/*
 * Sets up and tears down the SDK for each Robolectric test. start brings up the call server and an
 * SDK server configured with the call server's ports, then initializes the SDK against the SDK
 * server and records its connection events. login waits through three stages in turn: the login
 * answer, the CONNECTED state, and registration with the call server. stop logs out only if still
 * connected, then shuts both servers down. Result and await are shared by all kandy tests for
 * waiting on any SDK answer.
 */
package com.ixroto.kandy;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.mobile.MobileHarness;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.callserver.CallServer;
import standin.sdkserver.SdkServer;

/**
 * Test side of the kandy package: the two stand-in servers (the SDK server's configuration points at
 * the call server), the SDK initialized behind the native-library check and pointed at the SDK server,
 * and a logged-in user. Usage: {@code KandyHarness h = KandyHarness.start(); h.login("ann@lorvonia.test"); ... h.stop();}
 */
public final class KandyHarness {
    public final CallServer callServer;
    public final SdkServer sdkServer;
    /** Connection and socket events of the SDK, as "state CONNECTED", "socketConnected", "config", ... */
    public final Events events = new Events();

    private KandyHarness(CallServer callServer, SdkServer sdkServer) {
        this.callServer = callServer;
        this.sdkServer = sdkServer;
    }

    /** Starts both stand-ins, begins behind the native-library check and initializes the SDK against them. */
    public static KandyHarness start() throws Exception {
        CallServer call = CallServer.start();
        // The call server must start first, because the SDK server is given its REST and WebSocket
        // ports.
        KandyHarness h = new KandyHarness(call, SdkServer.start(call.restPort(), call.webSocketPort()));
        // The returned provider is unused here; login calls the same method again to reach the
        // registration service.
        MobileHarness.serviceProviderBehindCheck();
        // The host's external storage is mounted, as on a device (the chat settings keep media there).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Kandy.initialize(RuntimeEnvironment.getApplication(), h.sdkServer.getApiKey(), h.sdkServer.getApiSecret());
        // The connectivity receiver of an earlier test's host stays with the package: the fresh host gets it too.
        java.lang.reflect.Field receiver = com.ixroto.kandy.network.NetworkMonitor.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        Object r = receiver.get(com.ixroto.kandy.network.NetworkMonitor.getInstance());
        if (r != null) RuntimeEnvironment.getApplication().registerReceiver((android.content.BroadcastReceiver) r,
                new android.content.IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Set after initialize, so that the SDK's requests go to this test's SDK server.
        Kandy.getGlobalSettings().setKandyHostURL(h.sdkServer.getHostUrl());
        Kandy.getAccess().registerNotificationListener(h.events);
        return h;
    }

    /**
     * Logs a user of users.properties in with its password and waits for CONNECTED and for the
     * call server registration the login goes on to make (a test ending before it leaves it pending).
     */
    public void login(String user) throws Exception {
        // A failed login becomes an AssertionError with the code and message. Only a successful
        // one goes on to wait for CONNECTED and then for REGISTERED.
        Result r = new Result();
        Kandy.getAccess().login(new KandyRecord(user), password(user), r);
        await("login of " + user, () -> r.done);
        if (r.error != null) throw new AssertionError("login failed: " + r.error);
        await("CONNECTED", () -> Kandy.getAccess().getConnectionState() == KandyConnectionState.CONNECTED);
        com.ixroto.mobile.api.services.registration.RegistrationServiceInterface registration =
                MobileHarness.serviceProviderBehindCheck().getRegistrationService();
        await("call server registration", () -> registration.getRegistrationState()
                == com.ixroto.mobile.api.utilities.Constants.RegistrationStates.REGISTERED);
    }

    /** Logs out and waits for the answer. */
    public void logout() {
        Result r = new Result();
        Kandy.getAccess().logout(r);
        await("logout", () -> r.done);
    }

    /** Logs out a user still logged in (e.g. after a failed test), then stops the stand-ins. */
    public void stop() {
        // A test that already logged out, such as the push test, skips a second logout. Both
        // servers are stopped, the SDK server first.
        if (Kandy.getAccess().getConnectionState() != KandyConnectionState.DISCONNECTED) logout();
        Kandy.getAccess().unregisterNotificationListener(events);
        sdkServer.stop();
        callServer.stop();
    }

    /**
     * Reads the users file relative to the working directory on every call and keeps the part
     * before the first comma, so "pw1,x" gives "pw1". An unknown user gives a null property and a
     * NullPointerException.
     */
    public static String password(String user) throws Exception {
        java.util.Properties p = new java.util.Properties();
        try (java.io.FileReader in = new java.io.FileReader("stubs/standin/sdkserver/users.properties")) {
            p.load(in);
        }
        return p.getProperty(user).split(",")[0];
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    public static void await(String what, java.util.function.BooleanSupplier condition) {
        // Delegates to the mobile harness so that every kandy test waits the same way.
        MobileHarness.await(what, condition);
    }

    /** A listener of every Kandy response type that records the outcome. */
    public static class Result implements KandyLoginResponseListener, KandyLogoutResponseListener, KandyResponseListener {
        /**
         * A success leaves error null and code 0. onRequestFailed stores code and error before
         * setting done, so a waiter that sees done also sees both; for example, 404 with "Not
         * found" gives error "404 Not found".
         */
        public volatile boolean done;
        public volatile String error;
        public volatile int code;

        @Override public void onLoginSucceeded() { done = true; }
        @Override public void onLogoutSucceeded() { done = true; }
        @Override public void onRequestSucceded() { done = true; }
        @Override public void onRequestFailed(int responseCode, String err) { code = responseCode; error = responseCode + " " + err; done = true; }
    }

    /** Records the connection notifications in arrival order. */
    public static class Events implements KandyConnectServiceNotificationListener {
        /**
         * Entries are plain strings; the state ones include the enum name, for example "state
         * CONNECTED".
         */
        public final List<String> list = new CopyOnWriteArrayList<>();

        @Override public void onSessionExpired(String id) { list.add("sessionExpired"); }
        @Override public void onInvalidUser(String id) { list.add("invalidUser"); }
        @Override public void onConnectionStateChanged(KandyConnectionState s) { list.add("state " + s); }
        @Override public void onServerConfigurationReceived(JSONObject c) { list.add("config"); }
        @Override public void onSocketConnecting() { list.add("socketConnecting"); }
        @Override public void onSocketConnected() { list.add("socketConnected"); }
        @Override public void onSocketDisconnected() { list.add("socketDisconnected"); }
        @Override public void onCertificateError(String s) { list.add("certificateError"); }
        @Override public void onSocketFailedWithError(String e) { list.add("socketFailed " + e); }
        @Override public void onSDKNotSupported(String r) { list.add("sdkNotSupported"); }
    }
}
