/*
 * Thin helpers for the download engine's HTTP path. openConnection reads both timeouts from
 * DownloadUtils.getConfig, so the download manager's NetworkConfig must be in place before the
 * first call. disconnect accepts null, so cleanup code can call it unconditionally.
 */
package utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.media.SslConfig;
import network.NetworkConfig;

public class HttpUtils {

    /**
     * Opens (does not connect) a GET connection with the given request headers, the configured timeouts and redirects
     * followed. With useSslConfig, an https connection takes the same TLS setup as app.media.MediaHttpClient.
     */
    public static HttpURLConnection openConnection(String url, Map<String, String> headers, boolean useSslConfig) throws IOException {
        // The cast throws ClassCastException for URLs that aren't http or https.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Otherwise the platform's default TLS settings apply.
        if (useSslConfig && connection instanceof HttpsURLConnection) {
            SslConfig sslConfig = SslConfig.instance();
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslConfig.sslSocketFactory());
            ((HttpsURLConnection) connection).setHostnameVerifier(sslConfig.hostnameVerifier());
        }
        NetworkConfig config = DownloadUtils.getConfig();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        // HttpURLConnection still won't follow a redirect that switches between http and https.
        connection.setInstanceFollowRedirects(true);
        // Null headers are allowed; a repeated key replaces the earlier value.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
