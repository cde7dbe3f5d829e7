package com.ixroto.kandy;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.mobile.MobileHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.callserver.CallServer;
import standin.sdkserver.SdkServer;

/**
 * The README example: initialize the SDK, point it at the stand-in SDK server, log in, print the
 * connection state, log out. Runs on the Robolectric Android host:
 * {@code mvn -q test -Dtest=KandyExample}
 */
@RunWith(RobolectricTestRunner.class)
public class KandyExample {

    @Test
    public void run() throws Exception {
        // The stand-ins: the SDK's server, whose login configuration points at the call server.
        CallServer callServer = CallServer.start();
        // Takes the call server's REST and WebSocket ports, so the call server has to be running
        // first.
        SdkServer sdkServer = SdkServer.start(callServer.restPort(), callServer.webSocketPort());

        // The mobile package's first call into ServiceProvider runs a native-library check, which stays
        // in force; this example begins behind it through the test-side helper, as the tests do.
        MobileHarness.serviceProviderBehindCheck();

        Kandy.initialize(RuntimeEnvironment.getApplication(), sdkServer.getApiKey(), sdkServer.getApiSecret());
        // Set after initialize and before login, so login goes to the SDK server started here.
        Kandy.getGlobalSettings().setKandyHostURL(sdkServer.getHostUrl());

        // Each callback, success or failure, sets a message, so the wait also ends when login
        // fails; AtomicReference makes the value written on a callback thread visible to the test
        // thread.
        AtomicReference<String> login = new AtomicReference<>();
        Kandy.getAccess().login(new KandyRecord("ann@lorvonia.test"), "ann-pass", new KandyLoginResponseListener() {
            @Override public void onLoginSucceeded() { login.set("logged in"); }
            @Override public void onRequestFailed(int code, String error) { login.set("login failed: " + code + " " + error); }
        });
        MobileHarness.await("login", () -> login.get() != null);
        System.out.println(login.get() + ", connection state: " + Kandy.getAccess().getConnectionState());

        AtomicReference<String> logout = new AtomicReference<>();
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override public void onLogoutSucceeded() { logout.set("logged out"); }
            @Override public void onRequestFailed(int code, String error) { logout.set("logout failed: " + code + " " + error); }
        });
        MobileHarness.await("logout", () -> logout.get() != null);
        System.out.println(logout.get() + ", connection state: " + Kandy.getAccess().getConnectionState());

        // Servers stop in the reverse of their start order.
        sdkServer.stop();
        callServer.stop();
    }
}
