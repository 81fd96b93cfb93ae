/*
 * Registers itself with the application at construction, so the platform calls its activity
 * lifecycle methods. It keeps a running count of started activities. One shared instance is
 * created through the companion's init.
 */
package app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ellevan.saver.InSaver

class AppLifecycleTracker(app: InSaver) : Application.ActivityLifecycleCallbacks {
    // 启动
    private var startedCount = 0
    var currentId = -1
    init {
        app.registerActivityLifecycleCallbacks(this)
    }
    companion object TrackerHolder {
        var INSTANCE: AppLifecycleTracker? = null
        /**
         * Builds the tracker only on the first call. Later calls keep the existing instance, so
         * callbacks are registered once.
         */
        fun init(application: InSaver) {
            if (INSTANCE == null) {
                INSTANCE = AppLifecycleTracker(application)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    fun getActiveId(): Int {
        return currentId
    }
}
