/*
 * Listens to process-wide lifecycle events and uses the shared shortcutsEnabled flag on the
 * InSaver instance to turn the app's return to the foreground into an AppResumeEvent on the
 * default EventBus. Pausing clears the flag, and the next resume posts the event if the flag is
 * still cleared.
 */
package com.ellevan.saver

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.greenrobot.eventbus.EventBus
import event.AppResumeEvent
import app.strings.StringDecoder

class AppLifecycleObserver(private val saver: InSaver) : LifecycleObserver {
    private val tag = AppLifecycleObserver::class.java.simpleName

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        StringDecoder.decode("", "")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        StringDecoder.decode("", "")
        // InSaver starts this flag as true, so the first resume after launch posts nothing unless
        // other code cleared the flag earlier.
        saver.shortcutsEnabled = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        StringDecoder.decode("", "")
        // the flag is cleared on pause, so returning to the foreground posts the event unless it was set again meanwhile
        if (!saver.shortcutsEnabled) {
            EventBus.getDefault().post(AppResumeEvent())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        StringDecoder.decode("", "")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        StringDecoder.decode("", "")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        StringDecoder.decode("", "")
    }
}
