/*
 * Reports whether this app's own process is listed by ActivityManager with foreground importance.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import app.strings.StringDecoder

object ForegroundChecker {
    fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(StringDecoder.decode("",
            ""
        )) as ActivityManager

        val appProcesses = activityManager.runningAppProcesses

        // A null or empty process list counts as not in the foreground.
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false
        }

        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // The name check keeps other apps' foreground processes from counting.
                if (appProcess.processName == context.applicationInfo.processName) {
                    return true
                }
            }
        }
        return false
    }
}
