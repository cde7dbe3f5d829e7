/*
 * createClient builds a DefaultHttpClient whose "https" scheme uses PinnedSocketFactory, whose
 * SSLContext trusts only through PinningTrustManager. That manager first runs the platform's
 * default trust check on the server chain, then requires at least one certificate in the chain to
 * match a pinned hash. The pinned socket factory also verifies the host name on each layered
 * socket. Ports come from the URL: its scheme gets the explicit or default port, and the other
 * scheme keeps 80 or 443. The client uses a single-connection manager.
 */
package com.ixroto.kandy.http.pinning;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds an HTTP client whose TLS connections are accepted only when the server chain passes the
 * system trust check and one of its certificates has a pinned thumbprint (the SHA-1 of the
 * certificate, hex; case, spaces and colons ignored).
 */
public class PinnedClientFactory {

    public static DefaultHttpClient createClient(String[] hashes, URL url) throws UnrecoverableKeyException,
            KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        // An empty store of the default type is loaded and handed only to the superclass
        // constructor; the actual trust decisions come from the SSLContext built below.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            trustStore.load(null, null);
        } catch (IOException | CertificateException e) {
            throw new KeyStoreException(e);
        }
        SchemeRegistry registry = new SchemeRegistry();
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), "http".equals(url.getProtocol()) ? port : 80));
        registry.register(new Scheme("https", new PinnedSocketFactory(trustStore, hashes), "https".equals(url.getProtocol()) ? port : 443));
        // This first client only supplies default parameters for the one that is returned.
        DefaultHttpClient client = new DefaultHttpClient();
        // SingleClientConnManager keeps one connection, so requests on this client run one at a
        // time.
        return new DefaultHttpClient(new SingleClientConnManager(client.getParams(), registry), client.getParams());
    }

    private static class PinnedSocketFactory extends SSLSocketFactory {
        /**
         * Created in the field initializer, which is why the constructor declares
         * NoSuchAlgorithmException.
         */
        private final SSLContext sslContext = SSLContext.getInstance("TLS");

        PinnedSocketFactory(KeyStore trustStore, String[] hashes) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(trustStore);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager systemTrust = null;
            // If several X509 managers are returned, the last one wins.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    systemTrust = (X509TrustManager) manager;
                }
            }
            if (systemTrust == null) {
                throw new KeyStoreException("no X509 trust manager");
            }
            // The context gets only the pinning manager and no key managers, so no client
            // certificate is offered.
            sslContext.init(null, new TrustManager[]{new PinningTrustManager(systemTrust, hashes)}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // Sockets from an SSLContext do not check host names themselves, so the inherited
            // verifier is run here and throws on a mismatch.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private static class PinningTrustManager implements X509TrustManager {
        private final X509TrustManager systemTrust;
        private final String[] hashes;

        PinningTrustManager(X509TrustManager systemTrust, String[] hashes) {
            this.systemTrust = systemTrust;
            this.hashes = hashes;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrust.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The default check runs first, so a chain that the platform rejects fails even when
            // it contains a pinned certificate.
            systemTrust.checkServerTrusted(chain, authType);
            // Any certificate in the chain may match, whether leaf, intermediate or root.
            for (X509Certificate certificate : chain) {
                String thumbprint = thumbprint(certificate);
                for (String hash : hashes) {
                    // Null entries are skipped; an empty hash array means no chain is ever
                    // accepted.
                    if (hash != null && thumbprint.equals(normalize(hash))) {
                        return;
                    }
                }
            }
            // Reached only when the chain passed the platform check but no certificate matched a
            // pin.
            throw new CertificateException("no pinned certificate in the server chain");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return systemTrust.getAcceptedIssuers();
        }

        /**
         * SHA-1 over the certificate's DER encoding, written as 40 lowercase hex characters; %02x
         * prints a negative byte such as -1 as "ff", so each byte gives exactly two digits.
         */
        private static String thumbprint(X509Certificate certificate) throws CertificateException {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format(Locale.US, "%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            }
        }

        private static String normalize(String hash) {
            // "AB:CD EF" becomes "abcdef", which lets pins written with colons, spaces or capitals
            // match the lowercase thumbprint.
            return hash.replace(":", "").replace(" ", "").toLowerCase(Locale.US);
        }
    }
}
