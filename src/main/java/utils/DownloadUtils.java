package utils;

import java.io.Closeable;
import java.io.IOException;

import app.DownloadManager;
import network.NetworkConfig;

public class DownloadUtils {

    /**
     * The configuration InSaver gave the download manager.
     */
    public static NetworkConfig getConfig() {
        return DownloadManager.getInstance().config;
    }

    /**
     * Progress percentages closer than 0.01 count as equal.
     */
    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < 0.01f;
    }

    /**
     * Closes the stream if there is one; a failure to close is only printed.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
