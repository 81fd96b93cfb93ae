/*
 * Both logging methods have empty bodies, so every call does nothing.
 */
package app.media;

public class Logger {
    public static void log(String tag, String data) {
    }

    public static void logError(String tag, String data) {
    }
}
