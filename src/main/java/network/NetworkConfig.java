/*
 * Mutable settings with public fields and a fluent Builder. Each Builder method writes one field
 * of the single NetworkConfig the builder creates and returns the builder. build() returns that
 * same instance, so repeated build() calls, and builder calls made after build(), all share and
 * change one object.
 */
package network;

import android.content.Context;

import logging.LogLevel;

/**
 * The download engine's settings, built once by InSaver and held by app.DownloadManager. downloadPath (set by cacheDir) is
 * the folder the download tasks save into; the timeouts (milliseconds) apply to the HttpURLConnection path.
 */
public class NetworkConfig {
    public Context context;
    public String downloadPath;
    public String videoCachePath;
    /**
     * Both timeouts default to 15000 ms.
     */
    public int connectTimeout = 15 * 1000;
    public int readTimeout = 15 * 1000;
    public LogLevel logLevel = LogLevel.BASIC;
    /**
     * The four switches stay false unless the Builder turns them on.
     */
    public boolean logEnabled;
    public boolean retryEnabled;
    public boolean sslEnabled;
    public boolean gzipEnabled;

    public static class Builder {
        private final NetworkConfig config = new NetworkConfig();

        /**
         * The context is set up front; context(...) can replace it later.
         */
        public Builder(Context context) {
            config.context = context;
        }

        /**
         * cacheDir fills downloadPath, not videoCachePath.
         */
        public Builder cacheDir(String path) {
            config.downloadPath = path;
            return this;
        }

        public Builder videoCacheDir(String path) {
            config.videoCachePath = path;
            return this;
        }

        public Builder connectTimeout(int millis) {
            config.connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            config.readTimeout = millis;
            return this;
        }

        public Builder logLevel(LogLevel level) {
            config.logLevel = level;
            return this;
        }

        public Builder enableLog(boolean enabled) {
            config.logEnabled = enabled;
            return this;
        }

        public Builder enableRetry(boolean enabled) {
            config.retryEnabled = enabled;
            return this;
        }

        public Builder enableSsl(boolean enabled) {
            config.sslEnabled = enabled;
            return this;
        }

        public Builder enableGzip(boolean enabled) {
            config.gzipEnabled = enabled;
            return this;
        }

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        /**
         * No copy and no checks: unset paths stay null.
         */
        public NetworkConfig build() {
            return config;
        }
    }
}
