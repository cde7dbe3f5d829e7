/*
 * Builds and sends the Kandy login, configuration, resume and logout requests through
 * HttpExecutor, and reports the connection state from SocketManager. Every request goes to the
 * host that AnalyticsManager gives at call time, under a path prefixed with
 * KandyBuildConfig.version. The two login paths attach the same device query through
 * addDeviceParams. They also wrap the caller's listener with toLoginCallback before handing it to
 * LoginResponseParser. Resume and logout take the user access token from RequestFactory rather
 * than from the caller.
 */
package com.ixroto.kandy.call.push;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.c.connect.ConnectNotificationDispatcher;
import com.ixroto.kandy.c.c.connect.parsing.LoginResponseCallback;
import com.ixroto.kandy.c.c.connect.parsing.LoginResponseParser;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.config.model.ClientConfigurator;
import com.ixroto.kandy.config.model.LoginConfiguration;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.network.NetworkType;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.socket.SocketManager;

/**
 * The Kandy (KANDY backend) connect service: the login requests that return the login
 * configuration (domain and user tokens, SPiDR, Kandy and push settings; see
 * LoginResponseParser), the session resume and the logout. Its connection is the Kandy web
 * socket.
 */
public class ConnectionApiWrapper extends ConnectNotificationDispatcher {

    private static final String TAG = ConnectionApiWrapper.class.getSimpleName();

    /** client_sw_version sent with a login, as in the push and analytics requests. */
    private static final int CLIENT_SW_VERSION = 399;

    /**
     * Created lazily by getInstance; the constructor is private, so that method is the only way to
     * get the wrapper.
     */
    private static ConnectionApiWrapper instance = null;

    private ConnectionApiWrapper() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * synchronized so that two threads calling it for the first time at once cannot each build an
     * instance.
     */
    public static synchronized ConnectionApiWrapper getInstance() {
        if (instance == null) {
            instance = new ConnectionApiWrapper();
        }
        return instance;
    }

    /**
     * Read on every request, so a host change takes effect on the next call without rebuilding the
     * wrapper.
     */
    public String getHostUrl() {
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    private String getUserLoginUrl() {
        // POST target of a password login; the configuration GET and the logout DELETE use the two
        // relative paths below, which carry the same version prefix.
        return KandyBuildConfig.version + "/domains/users/accesstokens";
    }

    private String getUserConfigurationUrl() {
        return KandyBuildConfig.version + "/users/configurations";
    }

    private String getUserLogoutUrl() {
        return KandyBuildConfig.version + "/users/accesstokens";
    }

    /**
     * The device query of a login: this device and client, named as in a device registration.
     */
    private void addDeviceParams(QueryParams params) {
        // Must run after createParams, because it only appends to the params it is given; all five
        // values come from the current device info.
        DeviceInfo deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        params.add("device_native_id", deviceInfo.getNativeDeviceId());
        params.add("device_family", deviceInfo.getDeviceFamily());
        params.add("device_name", deviceInfo.getDeviceName());
        params.add("device_os_version", deviceInfo.getOsVersion());
        params.add("client_sw_version", CLIENT_SW_VERSION);
    }

    /**
     * A listener that already is a LoginResponseCallback passes through unchanged and will get the
     * configuration. Any other listener, or null, is wrapped, so a received configuration becomes
     * a plain onLoginSucceeded and the configuration itself is dropped.
     */
    private static LoginResponseCallback toLoginCallback(final KandyLoginResponseListener listener) {
        if (listener instanceof LoginResponseCallback) {
            return (LoginResponseCallback) listener;
        }
        return new LoginResponseCallback() {
            @Override
            public void onConfigurationReceived(LoginConfiguration configuration) {
                onLoginSucceeded();
            }

            @Override
            public void onLoginSucceeded() {
                // These null checks let callers pass no listener at all.
                if (listener != null) {
                    listener.onLoginSucceeded();
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }
        };
    }

    /**
     * Logs the user in with the domain API key and the user's id (record URI) and password;
     * sessionId, when known, names the call session that woke the device.
     */
    @Override
    public void reloginWithRecord(KandyRecord record, String password, String sessionId,
                                  KandyLoginResponseListener listener) {
        KandyLog.d(TAG, "reloginWithRecord: record: " + record);
        // createParams is given the domain API key rather than a user access token; the user is
        // then named by user_id and user_password. record must be non-null, since getUri is called
        // on it.
        QueryParams params = RequestFactory.createParams(Kandy.getSession().getKandyDomain().getApiKey());
        params.add("user_id", record.getUri());
        params.add("user_password", password);
        addDeviceParams(params);
        // TextUtils.isEmpty treats null and an empty string alike, so session_id is sent only when
        // it has characters.
        if (!TextUtils.isEmpty(sessionId)) {
            params.add("session_id", sessionId);
        }
        HttpExecutor.post(getHostUrl(), getUserLoginUrl(), params, null, new LoginResponseParser(toLoginCallback(listener)));
    }

    /**
     * Gets the login configuration, including the user's credentials, for a user access token.
     */
    @Override
    public void loginWithUserId(String userAccessToken, KandyLoginResponseListener listener) {
        KandyLog.d(TAG, "loginWithUserId: ");
        // Here the caller's token itself seeds the params, and the same device query is added as
        // for a password login.
        QueryParams params = RequestFactory.createParams(userAccessToken);
        addDeviceParams(params);
        HttpExecutor.get(getHostUrl(), getUserConfigurationUrl(), params, null, new LoginResponseParser(toLoginCallback(listener)));
    }

    @Override
    public void login(KandyRecord record, String password, String sessionId, KandyLoginResponseListener listener) {
        // Sends the same request as reloginWithRecord; the two entry points differ only in name.
        reloginWithRecord(record, password, sessionId, listener);
    }

    /**
     * Resumes the session of the user access token with the server (the configuration request);
     * the answer itself is not used.
     */
    @Override
    public void resumeSession(KandyResponseListener listener) {
        KandyLog.d(TAG, "resumeSession: ");
        // Unlike loginWithUserId, no device query is added and the token comes from
        // RequestFactory, not from the caller. ResponseRequest reports only success or failure.
        QueryParams params = RequestFactory.createParams(RequestFactory.getAccessToken(RequestFactory.RequestType.USER));
        HttpExecutor.get(getHostUrl(), getUserConfigurationUrl(), params, null, new ResponseRequest(listener));
    }

    /**
     * Ends the user access token's session on the server.
     */
    @Override
    public void logout(final KandyLogoutResponseListener listener) {
        KandyLog.d(TAG, "logout: ");
        QueryParams params = RequestFactory.createParams(RequestFactory.getAccessToken(RequestFactory.RequestType.USER));
        // The anonymous listener maps the generic success callback onto onLogoutSucceeded. The web
        // socket is not touched here; only disconnect closes it.
        HttpExecutor.delete(getHostUrl(), getUserLogoutUrl(), params, null, new ResponseRequest(new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                if (listener != null) {
                    listener.onLogoutSucceeded();
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }
        }));
    }

    /**
     * Closes the Kandy web socket.
     */
    @Override
    public void disconnect() {
        SocketManager.getInstance().disconnect();
    }

    @Override
    public ClientConfigurator getServiceManager() {
        // Delegates to the SPIDER network module, so the configurator returned belongs to that
        // module, not to this wrapper.
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().getServiceManager();
    }

    /**
     * Connected while the Kandy web socket is open.
     */
    @Override
    public KandyConnectionState getConnectionState() {
        // Any answer other than true from isWebSocketConnected is reported as DISCONNECTED.
        return SocketManager.getInstance().isWebSocketConnected() ? KandyConnectionState.CONNECTED
                : KandyConnectionState.DISCONNECTED;
    }
}
