/*
 * Wraps one shared OkHttp client for media downloads and queues GET requests asynchronously.
 * getInstance builds it lazily with 15-second timeouts and TLS settings from SslConfig. fetch adds
 * headers chosen by URL and language, then hands the request to execute.
 */
package app.media;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MediaHttpClient {
    public OkHttpClient client;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    public static volatile MediaHttpClient instance;

    public MediaHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        // Keeps up to 32 idle connections alive for 5 minutes each.
        clientBuilder.connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES));
        SslConfig sslConfig = SslConfig.instance();
        clientBuilder.sslSocketFactory(sslConfig.sslSocketFactory(), sslConfig.trustManager());
        clientBuilder.hostnameVerifier(sslConfig.hostnameVerifier());
        this.client = clientBuilder.build();
    }

    public static MediaHttpClient getInstance() {
        if (instance == null) {
            // Locks on the OkHttpClient class object, which is shared with any other code that
            // synchronizes on it.
            synchronized (OkHttpClient.class) {
                if (instance == null) {
                    instance = new MediaHttpClient();
                }
            }
        }
        return instance;
    }

    public void fetch(String url, Callback callback) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(url).addHeader("Connection", "close");
        if (url.startsWith("https://scontent")) {
            requestBuilder.addHeader("Referer", "https://www.instagram.com/");
        }
        if (!TextUtils.isEmpty(MediaFileUtils.languageCode)) {

            switch (MediaFileUtils.languageCode.toLowerCase(Locale.ROOT)) {
                case "ru":
                    requestBuilder.addHeader("User-Agent", "PostmanRuntime/7.30.1");
                    break;
            }
        }
        // Needs AppContext.setContext to have run; otherwise getContext returns null and this line
        // throws. Any language containing "ru" matches, and if languageCode also matched,
        // addHeader appends a second identical User-Agent.
        String language = AppContext.getContext().getResources().getConfiguration().locale.getLanguage();
        if (language != null && language.toLowerCase().contains("ru")) {
            requestBuilder.addHeader("User-Agent", "PostmanRuntime/7.30.1");
        }
        Request request = requestBuilder.build();
        execute(request, callback);
    }

    public void execute(Request request, Callback callback) throws IOException {
        // Returns at once; the callback runs later on an OkHttp thread.
        client.newCall(request).enqueue(callback);
    }

    public void fetchWithoutReferer(String url, Callback callback) throws IOException {
        Request request = new Request.Builder().addHeader("Connection", "close").url(url).build();
        execute(request, callback);
    }
}
