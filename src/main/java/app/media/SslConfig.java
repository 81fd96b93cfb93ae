/*
 * Builds, once and lazily, the TLS pieces an HTTP client needs: an X509 trust manager over the
 * platform's default trusted certificates, a socket factory from a TLS context using that manager,
 * and the default host name check. instance() creates the single object under a class-wide lock,
 * and the getters return the same trust manager and factory on every call.
 */
package app.media;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS setup MediaHttpClient and utils.HttpUtils share: a TLS context over the platform's trusted certificates and the
 * platform's host name check. One instance, built on first use.
 */
public class SslConfig {
    /**
     * Set on the first successful call to instance() and not replaced after that; instance() reads
     * and writes it under the class lock.
     */
    private static SslConfig instance;

    private final X509TrustManager trustManager;
    private final SSLSocketFactory sslSocketFactory;

    private SslConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificates.
            factory.init((KeyStore) null);
            X509TrustManager x509 = null;
            // Takes the first X509 trust manager the factory returns; if there is none, x509 stays
            // null and is passed on to the context as it is.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    x509 = (X509TrustManager) manager;
                    break;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default source.
            context.init(null, new TrustManager[]{x509}, null);
            this.trustManager = x509;
            this.sslSocketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wraps the checked failure in an unchecked one; instance stays null, so a later call
            // to instance() tries the whole build again.
            throw new IllegalStateException(e);
        }
    }

    public static synchronized SslConfig instance() {
        if (instance == null) {
            instance = new SslConfig();
        }
        return instance;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager trustManager() {
        return trustManager;
    }

    /**
     * Not stored: each call asks HttpsURLConnection for its current default verifier.
     */
    public HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
