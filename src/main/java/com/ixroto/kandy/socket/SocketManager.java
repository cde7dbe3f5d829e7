/*
 * Keeps one shared WebSocket link to the push server alive: connect() builds a URI from the client
 * settings and the access token, then opens a WebSocketClient paired with a VariableWatchdog that
 * pings it. Socket failures, failed pings and a regained network all feed into reconnect(), which
 * hands the timing to a ReconnectManager whose timer later calls onReconnectAttempt. Incoming
 * events go to the event store first and then to each registered SocketListener.
 * initReconnectManager must run before reconnects can be scheduled, and setEventStore before
 * messages arrive, since both fields start null.
 */
package com.ixroto.kandy.socket;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.Callback;
import com.ixroto.kandy.config.model.ClientSettings;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.connection.manager.ConnectionManager;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;
import com.ixroto.kandy.network.NetworkChangeListener;
import com.ixroto.kandy.network.NetworkChangeReceiver;
import com.ixroto.kandy.network.NetworkMonitor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.transport.watchdog.PingScheduler;
import com.ixroto.kandy.watchdog.VariableWatchdog;
import com.ixroto.kandy.watchdog.Watchdog;
import com.ixroto.kandy.watchdog.WatchdogListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Class responsible for manipulating the socket connections (webSocketHandler)
 */
public class SocketManager implements WatchdogListener, SocketListener, ReconnectListener, NetworkChangeListener
{

    /**
     * Tag used for logging
     */
    private static final String TAG = SocketManager.class.getSimpleName();

    /**
     * Instance of this class to be used to trigger Singleton pattern
     */
    private static SocketManager instance = null;

    /**
     * Id connection object, who track connection for ping and pong exchange
     */
    private Watchdog connection;

    /**
     * A WebSocket is a browser - compatible socket, which supports bi - directional,
     * full - duplex communications over a persistent connection between a client and server.
     */
    private WebSocketClient webSocket;

    /**
     * Used to adjust reconnect delay
     */
    private ReconnectManager reconnectManager;

    /**
     * Receives every batch from onMessagesReceived before the listeners do; Kandy.init sets it
     * only when power saving is off.
     */
    private Callback eventStore;

    /**
     * Holds the registered listeners
     */
    private Set<SocketListener> listeners;

    /**
     * Private constructor for SocketManager
     */
    private SocketManager()
    {
        KandyLog.d(TAG, "initialize " + TAG);
        // Registering here means the single instance hears connectivity changes from its first
        // getInstance() call onward.
        NetworkMonitor.getInstance().addListener(this);
    }

    /**
     * Static method to get an instance of SocketManager
     *
     * @return (SocketManager) - SocketManager instance
     */
    public static synchronized SocketManager getInstance()
    {

        if (instance == null)
        {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * This method build the server URI for a socket connection to the server
     */
    private URI buildServerUri()
    {
        // Any missing piece below (the settings, the host, a zero port or the access token) makes
        // this return null, which connect() turns into a KandyIllegalArgumentException.
        ClientSettings socketConfigurationData = KandyCore.getInstance().getModules().getConnectionManager().getServiceManager().getClientSettings();
        if (socketConfigurationData == null)
        {
            KandyLog.e(TAG, "buildServerURI:  socketConfigurationData is NULL");
            return null;
        }

        String host = socketConfigurationData.getHost();
        if (host == null)
        {
            KandyLog.e(TAG, "buildServerURI:  host is NULL");
            return null;
        }

        int port = socketConfigurationData.getPort();
        if (port == 0)
        {
            KandyLog.e(TAG, "buildServerURI:  port is 0");
            return null;
        }

        // The scheme follows the isSecure flag alone, and the port is always written out, even
        // when it is the scheme's default.
        final String mainProtocol = socketConfigurationData.isSecure() ? "wss" : "ws";

        final String serverUrl = mainProtocol + "://" + host + ":" + port;
        // The user access token travels in the query string, so without a token no socket URI can
        // be built.
        final String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null)
        {
            KandyLog.e(TAG, "buildServerURI:  invalid accessToken");
            return null;
        }

        // Both device ids come from the registry, and Kandy.init copies the native device id into
        // it.
        final String sdkDeviceId = KandyCore.getInstance().getRegistry().getDeviceInfo().getKandyDeviceId();
        final String nativeDeviceId = KandyCore.getInstance().getRegistry().getDeviceInfo().getNativeDeviceId();

    	// The braces after this line only group the additions; they form an ordinary block, not an
    	// initializer.
    	QueryParams params = new QueryParams();
        {
        	params.add("user_access_token", accessToken);
        	// This version string matches the one Kandy.getVersion() returns.
        	params.add("client_sw_version", "1.6.160");
        	params.add("client_sw_type", DeviceInfoProvider.getInstance().getDeviceInfo().getClientType().toLowerCase(Locale.US));
        	params.add("device_id", sdkDeviceId); 
        	params.add("device_native_id", nativeDeviceId);
        	// PUSH_ONLY is sent as data_type on every connection built here.
        	params.add("data_type", DataType.PUSH_ONLY.toString());
        }
        
        String reqParamsUrl = serverUrl + "?" + params.encode();
        // Only the scheme, host and port are logged; the query string, which holds the access
        // token, is left out of the log.
        KandyLog.d(TAG, "buildServerURI:  " + serverUrl);
        return URI.create(reqParamsUrl);
    }

    @Override
    public void onPingFailed()
    {
        KandyLog.e(TAG, "onPingFailed: ");
        // A failed ping is treated like a dropped socket and goes through the same delayed
        // reconnect path.
        reconnect();
    }

    @Override
    public void onSocketDisconnected(int code, String reason, boolean remote)
    {
        KandyLog.e(TAG, "onSocketDisconnected: code: " + code + " reason: " + reason + " remote: " + remote);
        // The reconnect is scheduled before the listeners are told, so a listener that throws
        // cannot stop the retry.
        reconnect();

        if (listeners != null)
        {
            for (SocketListener listener : listeners)
            {
                listener.onSocketDisconnected(code, reason, remote);
            }
        }
    }

    @Override
    public void onConnectivityChange(NetworkInfo networkInfo)
    {
        KandyLog.w(TAG, "onConnectivityChange: networkInfo: " + networkInfo);
        // A network info that reports no connection is ignored here.
        if (NetworkChangeReceiver.isNetworkConnected(networkInfo))
        {
            if (reconnectManager != null)
            {
                // Resetting first restarts the delay schedule at 50 ms, so a regained network is
                // retried almost at once rather than after minutes of backoff.
                reconnectManager.resetRetryCounter();
            }
            reconnect();
        }
    }

    /**
     * Registers a listener of the socket events; each listener is held once.
     */
    public void addListener(SocketListener listener)
    {
        // The set is created on first registration; until then, the notify loops skip listeners
        // entirely.
        if (listeners == null)
        {
            listeners = new HashSet<SocketListener>();
        }
        listeners.add(listener);
    }

    public void setEventStore(Callback eventStore)
    {
        this.eventStore = eventStore;
    }

    @Override
    public void onSocketFailedWithError(Exception error)
    {
        KandyLog.e(TAG, "onSocketFailedWithError: error: " + error);
        // As with a remote disconnect, the retry is scheduled before any listener hears of the
        // error.
        reconnect();

        if (listeners != null)
        {
            for (SocketListener listener : listeners)
            {
                listener.onSocketFailedWithError(error);
            }
        }
    }

    @Override
    public void onMessagesReceived(ArrayList<IKandyEvent> events)
    {
        KandyLog.d(TAG, "onMessagesReceived: events: " + events);
        // This expects setEventStore to have been called; the store sees each batch before the
        // listeners do, with null as its second argument.
        eventStore.handleEvents(events, null);

        if (listeners != null)
        {
            for (SocketListener listener : listeners)
            {
                listener.onMessagesReceived(events);
            }
        }
    }

    public void onPowerModeSettingsChange(boolean powerSavingModeEnabled)
    {
        KandyLog.d(TAG, "onPowerModeSettingsChange: powerSavingModeEnabled: " + powerSavingModeEnabled);
        // Turning power saving on closes the socket and the watchdog, and onReconnectAttempt
        // declines to reconnect while it stays on.
        if (powerSavingModeEnabled)
        {
            //Disconnect from Socket
            disconnect();
        }
        else
        {
            if (!isWebSocketConnected())
            {
                try
                {
                    // A fresh ReconnectManager starts its count at zero, and it is made before
                    // connect() so that failures of this connection can be rescheduled.
                    initReconnectManager();
                    connect();
                }
                catch (KandyIllegalArgumentException e)
                {
                    // If the URI cannot be built, the error is only logged and no further attempt
                    // is scheduled.
                    KandyLog.e(TAG, "onPowerModeSettingsChange: faild to reconnect:" + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onPingSuccess()
    {
        KandyLog.d(TAG, "onPingSuccess: ");
        // A successful ping proves the link is up, so the retry schedule falls back to its
        // shortest delays; this assumes initReconnectManager has already run.
        reconnectManager.resetRetryCounter();
    }

    public void initReconnectManager()
    {
        // Each call replaces the manager and its timer, so the retry count returns to zero.
        reconnectManager = new ReconnectManager();
    }

    /**
     * Getter for the Watchdog object, that follow status of web-socket connection
     *
     * @return @link(Watchdog} object of Web-socket connection
     */
    public Watchdog getConnection()
    {
        // Returns null before the first connect() and after disconnect().
        return connection;
    }

    /**
     * This method is used to initialize connection to the server by socket
     */
    public void connect() throws KandyIllegalArgumentException
    {
        final URI serverUri = buildServerUri();
        if (serverUri == null)
        {
            throw new KandyIllegalArgumentException("Invalid server address, few params is missing");
        }

        KandyLog.d(TAG, "connect: " + serverUri.getPath());
        // A socket left from an earlier attempt is closed and no longer reports here.
        if (webSocket != null)
        {
            webSocket.removeListener(this);
            webSocket.disconnect();
        }
        // The listener is attached before connect() so no early callback is missed, and the
        // watchdog is replaced only after the new socket exists. The socket connects last, so
        // onSocketConnected always finds the new watchdog.
        webSocket = new WebSocketClient(serverUri);
        webSocket.addListener(this);
        webSocket.prepareSocket();

        if (connection != null)
        {
            connection.removeListener(this);
            connection.destroy();
            connection = null;
        }

        // The connect timeout is maxRetries converted to milliseconds, and the read timeout is the
        // heartbeat interval converted to milliseconds; buildServerUri has just confirmed that the
        // client settings exist.
        connection = new VariableWatchdog(webSocket, new PingScheduler(), new PingEvent(), getConnectTimeout(),
                getReadTimeout());
        connection.addListener(this);
        webSocket.connect();
    }

    /**
     * This method is used to disconnect from socket connection to the server
     */
    public void disconnect()
    {
        // Each half is torn down and nulled on its own, so calling this twice, or before any
        // connect(), does nothing.
        if (webSocket != null)
        {
            // Detaching before closing keeps the close that follows from reaching
            // onSocketDisconnected here, which would otherwise schedule another reconnect.
            webSocket.removeListener(this);
            webSocket.disconnect();
            webSocket = null;
        }

        if (connection != null)
        {
            connection.removeListener(this);
            connection.destroy();
            connection = null;
        }
    }

    /**
     * This method is used to reconnect to server by socket
     */
    public void reconnect()
    {
        KandyLog.d(TAG, "reconnect: ");
        // Until initReconnectManager runs, every failure path (a failed ping, a socket error, a
        // disconnect or a regained network) ends here with no effect.
        if (reconnectManager != null)
        {
            // The attempt runs later on the ReconnectManager's timer thread, through
            // onReconnectAttempt, or through onReconnectAborted once the schedule is exhausted.
            reconnectManager.scheduleReconnectAttempt(this);
        }
        else
        {
            KandyLog.w(TAG, "reconnect:  ignore reconnect event cause manager isn't initialized yet");
        }
    }

    @Override
    public void onSocketConnected()
    {
        KandyLog.d(TAG, "onSocketConnected: ");
        // Both fields were set by connect() before the socket opened; the watchdog is resumed only
        // once the socket is open.
        reconnectManager.resetRetryCounter();
        connection.resume();

        if (listeners != null)
        {
            for (SocketListener listener : listeners)
            {
                listener.onSocketConnected();
            }
        }
    }

    @Override
    public void onReconnectAttempt()
    {
        KandyLog.d(TAG, "onReconnectAttempt: ");

        // A reconnect goes ahead only if power saving is off and the client settings exist and are
        // enabled; otherwise the attempt is dropped and nothing is rescheduled.
        boolean isPowerSaverEnable = AnalyticsManager.getInstance().isPowerSaverEnable();
        boolean clientSettingIsEnable = ConnectionManager.getInstance().getServiceManager().getClientSettings() != null &&
                                        ConnectionManager.getInstance().getServiceManager().getClientSettings().isEnabled();
        if (!isPowerSaverEnable && clientSettingIsEnable)
        {
            // The old socket is closed even when the network is down, so no stale connection
            // survives a declined attempt.
            disconnect();

            boolean isNetworkConnected = NetworkMonitor.getInstance().isConnected();
            if (!isNetworkConnected)
            {
                // No retry is queued here; onConnectivityChange starts a fresh attempt once the
                // network comes back.
                KandyLog.w(TAG, "onReconnectAttempt:  we decline the reconnect attempt cause NO internet connection: " +
                                isNetworkConnected);
            }
            else
            {
                try
                {
                    connect();
                }
                catch (KandyIllegalArgumentException e)
                {
                    // A failure to build the URI ends this attempt with only a log entry.
                    KandyLog.e(TAG, "reconnect:  " + e.getLocalizedMessage(), e);
                }
            }
        }
        else
        {
            KandyLog.w(TAG,
                    "onReconnectAttempt:  we decline the reconnect attempt cause isPowerSaverEnable: " + isPowerSaverEnable +
                    ", or isEnabled: " + clientSettingIsEnable);
        }
    }

    @Override
    public void onReconnectAborted()
    {
        KandyLog.e(TAG, "onReconnectAborted: ");
        // Reached after 66 scheduled attempts without a reset; the manager has already zeroed its
        // count, and since disconnect() detaches from the socket, a later network or power-mode
        // change can start over.
        disconnect();
    }

    protected int getConnectTimeout()
    {
        ClientSettings socketConfigurationData = KandyCore.getInstance().getModules().getConnectionManager().getServiceManager().getClientSettings();
        // For example, a maxRetries of 5 gives 5000 ms; this expects the client settings to be
        // present.
        int status = socketConfigurationData.getMaxRetries() * 1000;
        return status;
    }

    protected int getReadTimeout()
    {
        ClientSettings socketConfigurationData = KandyCore.getInstance().getModules().getConnectionManager().getServiceManager().getClientSettings();
        // For example, a 30-second heartbeat interval gives 30000 ms.
        int status = socketConfigurationData.getHeartbeatIntervalSeconds() * 1000;
        return status;
    }

    public boolean isWebSocketConnected()
    {
        // False when no socket exists, so it is false right after disconnect().
        boolean isConnected = webSocket != null && webSocket.isOpen();
        KandyLog.d(TAG , "isWebSocketConected: " + isConnected );
        return isConnected;
    }

}
