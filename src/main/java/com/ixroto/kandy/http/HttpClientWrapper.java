/*
 * Builds and runs a single HTTP request with Apache HttpClient and keeps the result in fields for
 * the caller to read afterwards. A caller sets the URL through the two-argument constructor, plus
 * the method, headers and body, and then calls execute. execute first checks connectivity through
 * four abstract methods that a subclass supplies. It then picks a client (certificate-pinned, a
 * custom TLS socket factory, or the default), builds the request, and stores the status, the
 * reason phrase and either a text body or an open content stream. Some failures are reported as
 * numeric codes in statusCode rather than thrown, while other IOExceptions propagate to the
 * caller.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.MimeTypes;
import com.ixroto.kandy.c.c.media.MediaTransferManager;
import com.ixroto.kandy.network.HttpMethod;
import com.ixroto.kandy.http.pinning.PinnedClientFactory;
import com.ixroto.kandy.http.pinning.PinningSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class HttpClientWrapper {
    private static final String TAG = HttpClientWrapper.class.getSimpleName();


    /**
     * Created on the first addHeader call; it stays null when no header is added, and execute then
     * adds none.
     */
    private HashMap<String, String> headers;
    /**
     * Stays null after the no-argument constructor unless a subclass sets it; execute throws
     * IllegalArgumentException while it is null.
     */
    protected URL url = null;
    /**
     * Holds HttpMethod.toString(). A null value is sent as GET, and the value is compared
     * case-insensitively against GET, POST, PUT and DELETE.
     */
    private String method = null;
    private String requestBody;
    private HttpEntity requestEntity = null;
    /**
     * Socket read timeout in milliseconds; the connect timeout is fixed separately at 3000 ms in
     * execute.
     */
    private int timeout = 30000;
    /**
     * Nothing in this class sets this to false, so execute returns early whenever its connectivity
     * check fails.
     */
    private boolean requireWifi = true;
    /**
     * Filled only for non-streamed responses. No result field is cleared at the start of execute,
     * so values from an earlier call remain until overwritten.
     */
    private String responseBody;
    protected int statusCode;
    /**
     * Set only for streamed responses; HttpEntity reports a negative length when the size is
     * unknown.
     */
    private long contentLength;
    /**
     * Once set to true, this class never resets it.
     */
    private boolean streamed = false;
    /**
     * Left open for the caller, who must read and close it.
     */
    private InputStream responseStream;
    private String reasonPhrase;

    public HttpClientWrapper() {

    }

    public HttpClientWrapper(String envUrl, String feature) {
        try {
            url = new URL(envUrl + File.separator + feature);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("you must set url before calling execute " + e.getLocalizedMessage());
        }
    }

    public void setMethod(HttpMethod method) {
        this.method = method.toString();
    }


    /**
     * Used only for POST and PUT; a null or empty string sends no string body.
     */
    public void setBody(String body) {
        this.requestBody = body;
    }

    /**
     * Each line is re-terminated with "\n", so "a\r\nb" becomes "a\nb\n". Bytes are decoded with
     * the platform default charset. A read error is thrown on, so a cut-off body fails the
     * request, and both reader and stream are always closed.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null)
                sb.append(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                rd.close();
                is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Decides whether the response is handed out as a stream. Only GET requests to a URL
     * containing MediaTransferManager.CONTENT_URL qualify, and then only if the Content-Type
     * resolves to IMAGE, VIDEO, AUDIO, CONTACT or FILE.
     */
    private boolean isMediaEntity(HttpEntity entity) {
        boolean isMediaEntity = false;
        if (isSecureUrl() && isGetMethod()) {
            KandyMessageMediaItemType type;
            Header contentTypeHeader = entity.getContentType();
            String contentType = null;
            if (contentTypeHeader != null) {
                contentType = contentTypeHeader.getValue();
            }
            if (contentType != null) {
                try {
                    // First tries the whole header as an enum name, so "image" becomes IMAGE.
                    // "image/png" becomes "IMAGE/PNG", which names no constant, so valueOf throws
                    // and MimeTypes.toMediaItemType decides instead.
                    type = KandyMessageMediaItemType.valueOf(contentType.toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException ex) {
                    type = MimeTypes.toMediaItemType(contentType);
                }
                if (contentType != null) {
                    if (type == KandyMessageMediaItemType.IMAGE ||
                            type == KandyMessageMediaItemType.VIDEO ||
                            type == KandyMessageMediaItemType.AUDIO ||
                            type == KandyMessageMediaItemType.CONTACT ||
                            type == KandyMessageMediaItemType.FILE) {
                        isMediaEntity = true;
                    }
                }
            }
        }
        return isMediaEntity;
    }

    /**
     * Only "https" is registered, with url.getPort() as its default port, or the protocol's
     * default port when the URL gives none. If any setup step
     * throws, the error is logged and the client is built with a registry lacking the https
     * scheme.
     */
    private DefaultHttpClient createTrustAllClient() {
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        DefaultHttpClient client = new DefaultHttpClient();
        SchemeRegistry trustRegistry = new SchemeRegistry();
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use; loading from null creates an empty one, which
            // is then passed to the socket factory constructor.
            trustStore.load(null, null);
            SSLSocketFactory sslSocketFactory = new TrustAllSocketFactory(trustStore);
            sslSocketFactory.setHostnameVerifier(hostnameVerifier);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            trustRegistry.register(new Scheme("https", sslSocketFactory, port));
        } catch (Exception e) {
            KandyLog.e(TAG, "getDefaultHttpClientIgnoreCertificate: " + e.getLocalizedMessage(), e);
        }

        // The connection manager takes this registry, so the scheme registered above decides how
        // connections are opened; the first client only lends its default parameters.
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), trustRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

        return httpClient;
    }

    private boolean isSecureUrl(){
        // A plain substring test on the full URL string, including host and query.
        return ((url != null) && url.toString().contains(MediaTransferManager.CONTENT_URL));
    }

    private boolean isGetMethod(){
        return ((method != null) && method.equalsIgnoreCase("GET"));
    }

    public void addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(name, value);
    }

    public void setEntity(HttpEntity httpEntity) {
        requestEntity = httpEntity;
    }

    public void execute(boolean ignoreCertificate) throws IllegalArgumentException, IOException {
        // With Wi-Fi enabled, only a Wi-Fi connection counts; otherwise a mobile connection is
        // needed. For example, Wi-Fi enabled but not connected gives false even when mobile data
        // is up.
        boolean isConnectedToWifi = isWifiEnabled() ? isWifiConnected() : isMobileConnected();
        boolean isConnected = isNetworkAvailable() && isConnectedToWifi;
        if(requireWifi && !isConnected) {
            KandyLog.d(TAG, "excecute:  wifi is not activated and valid ! returning");
            // Returns without throwing and without touching the result fields, so the caller sees
            // whatever status an earlier call left, or 0 if there was none.
            return;
        }
        DefaultHttpClient httpClient = null;
        KandyLog.d(TAG, "excecute:  url:" + url);
        if (url == null) {
            throw new IllegalArgumentException("you must set url before calling execute");
        }
        // Pinning takes precedence: when it is enabled, ignoreCertificate is not consulted.
        final boolean isCertificatePinningEnabled = PinningSettings.getInstance().isPinningEnabled();
        if (isCertificatePinningEnabled) {
            KandyLog.d(TAG, "excecute: isCertificatePinningEnabled: " + isCertificatePinningEnabled);
            String[] pinedHashes = KandyCore.getInstance().getSettingsManager().getCertificateHashes();
            try {
                // Each of the four key and keystore errors below sets statusCode to 6410 and the
                // message as the reason phrase, then returns before any request is sent.
                httpClient = PinnedClientFactory.createClient(pinedHashes, url);
            } catch (UnrecoverableKeyException e1) {
                KandyLog.e(TAG, "excecute:  " + e1.getLocalizedMessage(), e1);
                this.statusCode =6410;
                this.reasonPhrase = e1.getLocalizedMessage();
                return;
            } catch (KeyManagementException e1) {
                KandyLog.e(TAG, "excecute:  " + e1.getLocalizedMessage(), e1);
                this.statusCode =6410;
                this.reasonPhrase = e1.getLocalizedMessage();
                return;
            } catch (NoSuchAlgorithmException e) {
                KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                this.statusCode =6410;
                this.reasonPhrase = e.getLocalizedMessage();
                return;
            } catch (KeyStoreException e) {
                KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                this.statusCode =6410;
                this.reasonPhrase = e.getLocalizedMessage();
                return;
            }
        } else if(ignoreCertificate) {
            KandyLog.d(TAG, "excecute: ignoreCertificate: " + ignoreCertificate);
            httpClient = createTrustAllClient();
        } else {
            KandyLog.d(TAG, "excecute: useDefaultHttpClient: " + true);
            httpClient = new DefaultHttpClient();
        }
        // setParams replaces the client's parameters with this set, so these two timeouts are what
        // the request runs with.
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        httpClient.setParams(httpParameters);
        HttpUriRequest req = null;

        if (method == null || method.equalsIgnoreCase("GET")) {
            req = new HttpGet(url.toString());
        }
        else if (method.equalsIgnoreCase("POST")) {
            req = new HttpPost(url.toString());
            if (requestEntity != null) {
                ((HttpPost) req).setEntity(requestEntity);
            }
            // This entity is set after requestEntity, so a non-empty body replaces an entity given
            // through setEntity. An empty string is treated as no body.
            if (requestBody != null && requestBody.length() > 0) {
                try {
                    ((HttpPost) req).setEntity(new StringEntity(requestBody, "UTF-8"));
                } catch (UnsupportedCharsetException e) {
                    KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                }
                KandyLog.d(TAG, "excecute:  body:" + requestBody);
            }
        }
        else if (method.equalsIgnoreCase("PUT")) {
            // PUT sends only the string body; an entity given through setEntity is not used here.
            req = new HttpPut (url.toString());
            if (requestBody != null && requestBody.length() > 0) {
                try {
                    ((HttpPut) req).setEntity(new StringEntity(requestBody, "UTF-8"));
                } catch (UnsupportedCharsetException e) {
                    KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                }
                KandyLog.d(TAG, "excecute:  body:" + requestBody);
            }
        }
        else if (method.equalsIgnoreCase("DELETE")) {
            // DELETE carries no body; requestBody and requestEntity are both ignored.
            req = new HttpDelete(url.toString());
        }
        else {
            // Reached for any other method name, after the client is built but before anything is
            // sent.
            throw new IllegalArgumentException("HttpClientWrapper - currntly only support for GET and POST");
        }
        // One value per header name: calling addHeader twice with the same name keeps only the
        // last value.
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                ((HttpRequestBase) req).addHeader(key, headers.get(key));
            }
        }
        try {
            // An IOException not caught below propagates to the caller. If it comes from reading
            // the body, statusCode and reasonPhrase already hold the response's values.
            HttpResponse res = httpClient.execute(req);
            HttpEntity resEntity = res.getEntity();
            statusCode = res.getStatusLine().getStatusCode();
            reasonPhrase = res.getStatusLine().getReasonPhrase();
            KandyLog.d(TAG, "excecute:  ResponseCode:" + statusCode + " mResponseReason:" + reasonPhrase);
            if (resEntity != null) {
                InputStream is = resEntity.getContent();
                if(isMediaEntity(resEntity)){
                    // media content is handed out as a stream instead of being read into a string
                    streamed = true;
                    responseStream = is;
                    contentLength = resEntity.getContentLength();
                } else {
                    responseBody = readStream(is);
                    KandyLog.d(TAG, "excecute:  ResponseBody:" + responseBody);
                }
            }
        } catch (SSLPeerUnverifiedException e) {
            KandyLog.e(TAG, "excecute: SSLPeerUnverifiedException: " + e.getLocalizedMessage(), e);
            // Uses 6410, the same code set for pinned-client setup failures.
            this.statusCode = 6410;
            this.reasonPhrase = e.getLocalizedMessage();
        } catch (ClientProtocolException e) {
            KandyLog.e(TAG, "excecute: ClientProtocolException: " + e.getLocalizedMessage(), e);
            // Protocol errors map to 1409 and IllegalStateException maps to 1408. In all three
            // catch cases the body fields are left as they were.
            this.statusCode = 1409;
            this.reasonPhrase = e.getLocalizedMessage();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            KandyLog.e(TAG, "excecute: IllegalStateException: " + e.getLocalizedMessage(), e);
            this.statusCode = 1408;
            this.reasonPhrase = e.getLocalizedMessage();
            e.printStackTrace();
        }
    }

    /**
     * The four connectivity checks are called only at the start of execute, combined as described
     * there.
     */
    public abstract boolean isWifiEnabled();

    public abstract boolean isWifiConnected();

    public abstract boolean isMobileConnected();

    public abstract boolean isNetworkAvailable();

    /**
     * Null if no text body was ever read, for example when the only response so far was streamed.
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * Non-null only after a streamed response; check isStreamed first.
     */
    public InputStream getResponseStream() {
        return responseStream;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Holds either an HTTP status from the server or one of 6410, 1409 or 1408 set locally; it is
     * 0 before any request.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * With pinning off, this uses a DefaultHttpClient with its default certificate handling.
     */
    public void execute() throws IllegalArgumentException, IOException {
        execute(false);
    }

    public boolean isStreamed() {
        return streamed;
    }

    /**
     * Socket factory that validates server certificates with the platform's default trust managers.
     */
    public class TrustAllSocketFactory extends SSLSocketFactory {
        /**
         * Initialized after super(truststore) returns and before the constructor body runs.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // Null key managers, trust managers and random source select the platform defaults.
            // Sockets made by the two overrides below come from this context, not from the
            // truststore given to super.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, such as one tunnelled through a proxy.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // The verifier set in createTrustAllClient throws an IOException on a name mismatch,
            // so a wrong host fails here before the socket is returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket; this method runs no hostname check.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
