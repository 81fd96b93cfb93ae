/*
 * Holds one application context for the process; getContext returns null until setContext has run.
 */
package app.media;

import android.content.Context;

public class AppContext {
    public static Context context;

    public static void setContext(Context context) {
        if (context == null) {
            throw new RuntimeException("Global application context set error");
        }


        // Keeps the application context, not the one the caller passed in.
        AppContext.context = context.getApplicationContext();

    }

    public static Context getContext() {

        return context;
    }
}
