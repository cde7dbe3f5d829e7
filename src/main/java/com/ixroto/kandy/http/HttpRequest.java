/*
 * One Kandy REST request to the base URL and path, with a multipart setter for uploads, accessors
 * that rename the wrapper's response fields, and network-state checks. All four network checks
 * read the shared NetworkMonitor singleton at the moment of the call, so their answers follow the
 * device's connection as it changes. isWifiEnabled additionally queries the system WifiManager,
 * which needs the application context that Kandy holds.
 */
package com.ixroto.kandy.http;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.network.NetworkMonitor;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * One Kandy REST request (see HttpExecutor): the URL is the host URL and the path with its query.
 * The network checks use the device's current connection.
 */
public class HttpRequest extends HttpClientWrapper {

    public HttpRequest(String baseUrl, String path) {
        super(baseUrl, path);
    }

    /**
     * The file is sent as the multipart part "file" of a POST.
     */
    public void setFilePart(FilePart filePart) {
        // BROWSER_COMPATIBLE mode; the file always goes under the part name "file", so the server
        // side must read that name.
        setEntity(MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addPart("file", filePart)
                .build());
    }

    public int getResponseCode() {
        return getStatusCode();
    }

    public String getResponseReason() {
        return getReasonPhrase();
    }

    public String getResponseData() {
        return getResponseBody();
    }

    public boolean isFileResponse() {
        return isStreamed();
    }

    /**
     * Wi-Fi is on and is the device's active network, so the request goes over Wi-Fi; otherwise
     * it goes over the mobile network.
     */
    @Override
    public boolean isWifiEnabled() {
        // Needs Kandy's application context to be set, so this check is meant for use after
        // Kandy.initialize.
        WifiManager wifiManager = (WifiManager) Kandy.getApplicationContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Needs both the Wi-Fi radio on and Wi-Fi as the monitor's connection type, but does not
        // test that the monitor is connected; isWifiConnected adds that test.
        return wifiManager != null && wifiManager.isWifiEnabled()
                && NetworkMonitor.getInstance().getConnectionType() == ConnectionType.WIFI;
    }

    @Override
    public boolean isWifiConnected() {
        return NetworkMonitor.getInstance().isConnected()
                && NetworkMonitor.getInstance().getConnectionType() == ConnectionType.WIFI;
    }

    @Override
    public boolean isMobileConnected() {
        return NetworkMonitor.getInstance().isConnected()
                && NetworkMonitor.getInstance().getConnectionType() == ConnectionType.MOBILE;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Any connected network counts, whatever its type.
        return NetworkMonitor.getInstance().isConnected();
    }
}
