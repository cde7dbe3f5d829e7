/*
 * Coordinates connection, login, logout and session resume for the current user as a lazily
 * created singleton, forwarding most work to the two network module services that KandyCore
 * returns for NetworkType.KANDY and NetworkType.SPIDER. Both login paths, loginWithUserId and
 * reloginWithRecord, first obtain a LoginConfiguration, cache it into the registry and service
 * manager, then register a network listener, resume the session and finally call the connect
 * controller's login. The networkListener field is shared state: it is registered once on
 * configuration receipt and unregistered by logout and disconnect. The registry's server
 * configuration JSON is also shared: caching sets it, logout clears it, and reloginWithRecord
 * reads it to choose between parsing the cached copy and asking the server. Notification callbacks
 * are relayed to a service cast to the listener interface.
 */
package com.ixroto.kandy.connection.manager;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventDispatcher;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;
import com.ixroto.kandy.c.c.connect.parsing.LoginResponseCallback;
import com.ixroto.kandy.c.c.connect.parsing.LoginResponseParser;
import com.ixroto.kandy.config.model.ClientConfigurator;
import com.ixroto.kandy.config.model.ClientSettings;
import com.ixroto.kandy.config.model.KandyFeatureFlags;
import com.ixroto.kandy.config.model.LoginConfiguration;
import com.ixroto.kandy.config.model.SpidrConfiguration;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.network.NetworkType;
import com.ixroto.kandy.network.NetworkChangeListener;
import com.ixroto.kandy.network.NetworkMonitor;
import com.ixroto.kandy.socket.SocketManager;

import org.json.JSONObject;

/**
 * Singleton object for managing the connection and login status of the current user.
 * <br> Use the method getInstance() to access the ConnectionManager object.
 */
public class ConnectionManager implements KandyConnectServiceNotificationListener, ConnectServiceController {


    private static final String TAG = ConnectionManager.class.getSimpleName();


    // The singleton object.
    private static ConnectionManager instance = null;

    /**
     * Variable use to track network change.
     */
    private NetworkListener networkListener;


    /**
     * Private so that getInstance is the only place an instance is created.
     */
    private ConnectionManager() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Caches the whole response first and then overwrites user name, password and user id with the
     * caller's values, so these win over the response's user block; e.g. a response user "a" with
     * record user name "b" leaves "b" in the registry.
     */
    private void cacheLoginCredentials(KandyRecord record, String password, LoginConfiguration connectResponse) {
        cacheConnectResponse(connectResponse);
        KandyCore.getInstance().getRegistry().getUserInfo().setUser(record.getUserName());
        KandyCore.getInstance().getRegistry().getUserInfo().setPassword(password);
        KandyCore.getInstance().getRegistry().getUserInfo().setUserId(record.getUri());
    }

    /**
     * Saves cached values from requests send to server
     *
     * @param connectResponse response object with cached connection credentials
     */
    private void cacheConnectResponse(LoginConfiguration connectResponse) {

        // A null response logs and returns, leaving every registry value, the service manager and
        // the feature flags from any earlier login unchanged.
        if (connectResponse == null) {
            KandyLog.e(TAG, "cacheConnectResponse: response: " + connectResponse + " is NULL");
            return;
        }

        KandyDomain domain = connectResponse.getDomain();

        // Domain token and name are copied only when a domain is present; otherwise the previous
        // values stay.
        if (null != domain) {
            KandyCore.getInstance().getRegistry().getDomainInfo().setAccessToken(domain.getAccessToken());
            KandyCore.getInstance().getRegistry().getDomainInfo().setName(domain.getName());
        }

        KandyUser user = connectResponse.getUser();

        // Each user field is copied, including nulls inside a present user object; an absent user
        // leaves the earlier user info in place.
        if (null != user) {
            KandyCore.getInstance().getRegistry().getUserInfo().setAccessToken(user.getAccessToken());
            KandyCore.getInstance().getRegistry().getUserInfo().setKandyDeviceId(user.getKandyDeviceId());
            KandyCore.getInstance().getRegistry().getUserInfo().setUser(user.getUser());
            KandyCore.getInstance().getRegistry().getUserInfo().setPassword(user.getPassword());
            KandyCore.getInstance().getRegistry().getUserInfo().setUserId(user.getUserId());
        }

        // This stored JSON is what reloginWithRecord later reads to decide whether it can connect
        // from a cached configuration.
        KandyCore.getInstance().getRegistry().setServerConfiguration(connectResponse.getJson());

        SpidrConfiguration spidrConfiguration = connectResponse.getSpidrConfiguration();
        if (null != spidrConfiguration) {
            // The SPIDR configuration and client settings go to the SPIDER service's configurator;
            // the client settings decide whether a keep-alive socket is started after login.
            getServiceManager().setSpidrConfiguration(spidrConfiguration);
        }

        ClientSettings clientSettings = connectResponse.getSettings();
        if(clientSettings != null){
            getServiceManager().setClientSettings(clientSettings);
        }

        KandyFeatureFlags featureFlags = connectResponse.getFeatureFlags();
        if(null != featureFlags){
            // The wakeup flag stored here is read again in disconnect to switch on power saver
            // mode.
            AnalyticsManager.getInstance().setWakeupDestinationBeforeCallEnabled(featureFlags.isWakeupDestinationBeforeCallEnabled());
            AnalyticsManager.getInstance().setAnalyticsReportEnabled(featureFlags.isAnalyticsReportEnabled());
            AnalyticsManager.getInstance().setQualityCallReportEnabled(featureFlags.isQualityCallReportEnabled());
        }
    }


    /**
     * Returns the singleton ConnectionManager object.
     *
     * @return ConnectionManager the ConnectionManager object.
     */

    public synchronized static ConnectionManager getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Returns the connection state of the current user.
     *
     * @return KandyConnectionState the current value.
     */
    @Override
    public KandyConnectionState getConnectionState() {
        // Only the SPIDER service's state is reported; the KANDY service's state is not consulted.
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().getConnectionState();
    }

    /**
     * Registers a class to receive connection related notification events.
     *
     * @param listener KandyConnectServiceNotificationListener the model class that will receive the notification.
     */
    @Override
    public void addNotificationListener(KandyConnectServiceNotificationListener listener) {
        // Registering with both services lets one listener receive events from either;
        // removeNotificationListener undoes both registrations.
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().addNotificationListener(listener);
        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().addNotificationListener(listener);
    }

    /**
     * Attempts to logout the current user.
     *
     * @param listener KandyLogoutResponseListener the object to receive response events.
     */
    @Override
    public void logout(KandyLogoutResponseListener listener) {
        // The network listener is dropped first, so connectivity changes after logout no longer
        // trigger resumeSession.
        if(networkListener != null){
            NetworkMonitor.getInstance().unregisterListener(networkListener);
            networkListener = null;
        }

        SocketManager.getInstance().onPowerModeSettingsChange(true);
        // The listener is passed straight to the SPIDER service; this class does not wait for its
        // result before clearing the registry below.
        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().logout(listener);
        // After the logout request is handed to the SPIDER service, the registry user is replaced
        // by a new, empty KandyUser and the cached login configuration is dropped, as on deactivation.
        KandyCore.getInstance().getRegistry().setUser(new KandyUser());
        // With no cached configuration, the next reloginWithRecord requests one from the server
        // instead of parsing a local copy.
        KandyCore.getInstance().getRegistry().setServerConfiguration(null);
    }

    /**
     * Attempts to log in the current user.
     *
     * @param user         KandyRecord the user to connect.
     * @param password      String the user password.
     * @param pushRegId     String the session ID.
     * @param listener      KandyLoginResponseListener the object to receive response events.
     */
    @Override
    public void login(KandyRecord user, String password, String pushRegId, KandyLoginResponseListener listener) {
        // Delegates directly, without fetching or caching a configuration and without registering
        // the network listener.
        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().login(user, password, pushRegId, listener);
    }

    /**
     * Use this method to request the server to resume the persistent session.
     */
    @Override
    public void resumeSession(KandyResponseListener listener) {
        // The login paths pass null here, so their resume result is not reported to anyone.
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().resumeSession(listener);
    }

    /**
     * Login with only a user ID
     * <br> Gets the user/password of a user using the Kandy Server
     * <br> And logins to the system
     *
     * @param userId   The user ID of the user you want to connect with
     * @param listener The listener for KandyLoginResponseListener
     */
    @Override
    public void loginWithUserId(final String userId, final KandyLoginResponseListener listener) {
        // The KANDY service answers through a LoginResponseCallback; all work happens in
        // onConfigurationReceived, and success with no configuration does nothing.
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().loginWithUserId(userId, new LoginResponseCallback() {
            @Override
            public void onLoginSucceeded() {
                //do nothing
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                // Failures reach the caller only when a listener was supplied.
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onConfigurationReceived(LoginConfiguration configuration) {
                // The configuration is cached before the KANDY service is notified with its raw
                // JSON.
                cacheConnectResponse(configuration);
                onServerConfigurationReceived(configuration.getJson());
                // The null check keeps repeated logins from registering a second network listener.
                if (networkListener == null) {
                    networkListener = new NetworkListener();
                    NetworkMonitor.getInstance().registerListener(networkListener);
                }
                resumeSession(null);
                KandyRecord kandyRecord;
                try {
                    // The user id and password used for login are read back from the session
                    // rather than taken from the userId argument.
                    String user = Kandy.getSession().getKandyUser().getUserId();
                    kandyRecord = new KandyRecord(user);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(),e);
                    if (listener != null) {
                        // A user id that KandyRecord rejects ends the flow here with code 511;
                        // login is never called.
                        listener.onRequestFailed(511, "invalid user or password");
                    }
                    return;
                }
                String password = Kandy.getSession().getKandyUser().getPassword();
                // The session id comes from a pending analytics event when there is one, otherwise
                // it stays null.
                IKandyEvent ikandyEvent = AnalyticsReporter.getInstance().getPendingEvent();
                String sessionId = null;

                if (ikandyEvent != null) {
                    sessionId = EventDispatcher.getSessionIdFor(ikandyEvent);
                }

                // Login goes through the connect controller held by KandyCore's modules, not
                // through this class's own login method.
                KandyCore.getInstance().getModules().getConnectController().login(kandyRecord, password, sessionId, listener);
            }
        });
    }

    /**
     * The configurator belongs to the SPIDER service; caching writes SPIDR configuration and
     * client settings into it.
     */
    @Override
    public ClientConfigurator getServiceManager() {
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().getServiceManager();
    }

    /**
     * Connects the user with the given credentials, using the cached server configuration when there is one.
     *
     * @param user         the user to connect.
     * @param password      String. The password associated with this user.
     * @param pushRegId     the session ID; when empty, it is taken from the pending call event.
     * @param listener      separate Interface for Providing details of Success or Failure of Request
     */
    @Override
    public void reloginWithRecord(final KandyRecord user, final String password, final String pushRegId, final KandyLoginResponseListener listener) {
        // An empty or null pushRegId is replaced by the pending event's session id: "" with a
        // pending event uses the event's id; "abc" stays "abc" even with an event; "" with no
        // event stays "".
        IKandyEvent pendingEvent = AnalyticsReporter.getInstance().getPendingEvent();
        String pushId = pushRegId;
        if (TextUtils.isEmpty(pushId) && pendingEvent != null) {
            KandyLog.d(TAG, "connect: sessionId in api parameter is empyt or null, will set from pending call event");
            pushId = EventDispatcher.getSessionIdFor(pendingEvent);
        } else {
            KandyLog.d(TAG, "connect: will use sessionId from api parameter");
        }

        // Final copy so that the anonymous callbacks below can capture the chosen session id.
        final String finalSessionId =pushId;

        // Serves two paths: the direct server request when nothing is cached, and the fallback
        // when the cached JSON fails to parse.
        final LoginResponseCallback configuratoinCallback = new LoginResponseCallback() {
            @Override
            public void onLoginSucceeded() {
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onConfigurationReceived(final LoginConfiguration configuration) {
                KandyLog.d(TAG, "onConnectSucceeded: init configuratoin recived ");
                // The record's credentials override those in the response before the KANDY service
                // is notified.
                cacheLoginCredentials(user, password, configuration);
                onServerConfigurationReceived(configuration.getJson());

                // The keep-alive socket starts only when power saver is off and client settings
                // exist and are enabled; with power saver on, no socket is opened even if the
                // settings are enabled.
                boolean powerSaverEnable = AnalyticsManager.getInstance().isPowerSaverEnable();

                boolean isKeepAliveEnable = false;
                if (ConnectionManager.getInstance().getServiceManager().getClientSettings() != null
                        && ConnectionManager.getInstance().getServiceManager().getClientSettings().isEnabled()) {
                    isKeepAliveEnable = true;
                }
                if (!powerSaverEnable && isKeepAliveEnable ) {
                    try {
                        // An already connected socket is left alone; otherwise the reconnect
                        // manager is initialised before connecting.
                        if (!SocketManager.getInstance().isWebSocketConnected()) {
                            SocketManager.getInstance().initReconnectManager();
                            SocketManager.getInstance().connect();
                        }
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(),e);
                    }
                }
                // Registered at most once while a listener is held; logout and disconnect clear
                // the field.
                if (networkListener == null) {
                    networkListener = new NetworkListener();
                    NetworkMonitor.getInstance().registerListener(networkListener);
                }
                resumeSession(null);
                // A statistics report is sent before the final login call.
                KandyCore.getInstance().getStatsCollector().sendNextReport();
                // Login uses finalSessionId, which may have come from the pending event.
                KandyCore.getInstance().getModules().getConnectController().login(user, password, finalSessionId, listener);
            }
        };

        // A non-null cached configuration selects the parse path; logout sets it to null.
        JSONObject cachedConfiguration = KandyCore.getInstance().getRegistry().getServerConfiguration();

        if (cachedConfiguration == null) {
            // Here pushId and finalSessionId hold the same value.
            KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().reloginWithRecord(user, password, pushId, configuratoinCallback);
        } else {
            // Connect with the cached configuration and refresh it from the server;
            // if the cached one can't be parsed, request it from the server instead.
            LoginResponseParser parser = new LoginResponseParser(new LoginResponseCallback() {

                /**
                 * Requests the configuration from the server and caches it.
                 */
                private void relogin() {
                    // This refresh callback only caches and notifies; its failures are logged and
                    // never reach the caller's listener, and it never calls login.
                    KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().reloginWithRecord(user, password, finalSessionId, new LoginResponseCallback() {
                        @Override
                        public void onLoginSucceeded() {
                            KandyLog.d(TAG, "onLoginSucceeded: ");
                        }

                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                        }

                        @Override
                        public void onConfigurationReceived(LoginConfiguration configuration) {
                            KandyLog.d(TAG, "onLoginSucceeded: response: " + configuration);
                            cacheLoginCredentials(user, password, configuration);
                            onServerConfigurationReceived(configuration.getJson());
                        }
                    });
                }

                @Override
                public void onLoginSucceeded() {
                    //do nothing
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    // A parse failure falls back to the full server path, so the caller's listener
                    // still gets either a login result or a failure.
                    KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().reloginWithRecord(user, password, finalSessionId, configuratoinCallback);
                }

                @Override
                public void onConfigurationReceived(LoginConfiguration configuration) {
                    // The server refresh is started before the cached configuration is applied;
                    // the refreshed configuration is cached by relogin's own callback whenever it
                    // arrives.
                    relogin();

                    KandyLog.d(TAG, "onRequestSuccess: response: " + configuration);
                    // From here the steps repeat configuratoinCallback.onConfigurationReceived; a
                    // change to one sequence must be mirrored in the other.
                    cacheLoginCredentials(user, password, configuration);
                    onServerConfigurationReceived(configuration.getJson());
                    boolean powerSaverEnable = AnalyticsManager.getInstance().isPowerSaverEnable();

                    boolean isKeepAliveEnable = false;
                    if (ConnectionManager.getInstance().getServiceManager().getClientSettings() != null
                            && ConnectionManager.getInstance().getServiceManager().getClientSettings().isEnabled()) {
                        isKeepAliveEnable = true;
                    }
                    if (!powerSaverEnable && isKeepAliveEnable ) {
                        try {
                            if (!SocketManager.getInstance().isWebSocketConnected()) {
                                SocketManager.getInstance().initReconnectManager();
                                SocketManager.getInstance().connect();
                            }
                        } catch (KandyIllegalArgumentException e) {
                            KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(),e);
                        }
                    }
                    if (networkListener == null) {
                        networkListener = new NetworkListener();
                        NetworkMonitor.getInstance().registerListener(networkListener);
                    }
                    resumeSession(null);
                    KandyCore.getInstance().getStatsCollector().sendNextReport();
                    KandyCore.getInstance().getModules().getConnectController().login(user, password, finalSessionId, listener);
                }
            });
            // Parsing drives the callback above: success runs the cached login, and failure runs
            // the server fallback.
            parser.parseResponse(cachedConfiguration);
        }
    }

    /**
     * Remove class that was registered to receive connection related notification events.
     *
     * @param listener KandyConnectServiceNotificationListener the model class that will no longer receive the notification.
     */
    @Override
    public void removeNotificationListener(KandyConnectServiceNotificationListener listener) {
        // Removes the listener from both services, mirroring addNotificationListener.
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService().removeNotificationListener(listener);
        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().removeNotificationListener(listener);
    }

    @Override
    public void disconnect(){
        KandyLog.d(TAG, "goToSleep:  ");
        // Only the SPIDER service is disconnected; the cached user and configuration are kept,
        // unlike in logout.
        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService().disconnect();
        // When the wakeup feature flag is set, power saver mode is turned on, which later stops
        // reloginWithRecord from starting the keep-alive socket.
        if (AnalyticsManager.getInstance().isWakeupDestinationBeforeCallEnabled()) {
            AnalyticsManager.getInstance().setPowerSaverEnable(true);
        }
        // With pending events cleared, a later reloginWithRecord with an empty pushRegId has no
        // event to take a session id from.
        AnalyticsReporter.getInstance().clearPendingEvents();

        // Connectivity changes after disconnect no longer resume the session.
        if(networkListener != null){
            NetworkMonitor.getInstance().unregisterListener(networkListener);
            networkListener = null;
        }
    }

    /**
     * This and the callbacks below cast the module service to
     * KandyConnectServiceNotificationListener and forward to it; a service that does not implement
     * the interface would throw ClassCastException.
     */
    @Override
    public void onCertificateError(String error) {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onCertificateError(error);
    }

    @Override
    public void onConnectionStateChanged(KandyConnectionState connectionData) {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onConnectionStateChanged(connectionData);
    }

    @Override
    public void onInvalidUser(String error) {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onInvalidUser(error);
    }

    @Override
    public void onSDKNotSupported(String error) {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onSDKNotSupported(error);
    }

    @Override
    public void onServerConfigurationReceived(JSONObject serverConfigurationData) {
        // Unlike the other callbacks, this one is forwarded to the KANDY service rather than the
        // SPIDER service.
        KandyLog.d(TAG, "onServerConfigurationReceived:  ");
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getService()).onServerConfigurationReceived(serverConfigurationData);
    }

    @Override
    public void onSessionExpired(String error) {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onSessionExpired(error);
    }

    @Override
    public void onSocketConnected() {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onSocketConnected();
    }

    @Override
    public void onSocketConnecting() {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onSocketConnecting();
    }

    @Override
    public void onSocketDisconnected() {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onSocketDisconnected();
    }

    @Override
    public void onSocketFailedWithError(String error) {
        // logout(null) runs before the error is forwarded, so the network listener, registry user
        // and cached configuration are already cleared when listeners hear of the failure; null
        // means no logout response is delivered.
        logout(null);
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getService()).onSocketFailedWithError(error);
    }

    /**
     * Resumes the session on connectivity changes; it is registered only after a login
     * configuration arrives and is removed by logout and disconnect.
     */
    private class NetworkListener implements NetworkChangeListener{

        @Override
        public void onConnectivityChange(NetworkInfo networkInfo) {
            KandyLog.d(TAG, "onConnectivityChange: networkInfo: " + networkInfo);

            // Any non-null NetworkInfo triggers a resume, connected or not, since the connection
            // state is not checked; a null one is ignored.
            if(networkInfo != null) {
                // The result is only logged and never passed to a caller.
                resumeSession(new KandyResponseListener() {
                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG, "onRequestSucceded: ");
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    }
                });
            }
        }
    }
}
