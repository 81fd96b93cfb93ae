/*
 * Sets up the IronSource SDK for an activity. It turns on network-state tracking and uses the
 * advertiser id as the user id. It then registers impression and log listeners and starts the SDK
 * with the given key. The completion callback of init sets showOnboarding on the shared InSaver
 * instance. One AdsManager is handed out through getInstance and is created on first request.
 */
package app.strings

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ellevan.saver.InSaver

class AdsManager {

    private val tag = StringDecoder.decode("", "")

    fun initSdk(activity: Activity, key: String) {
        IronSource.shouldTrackNetworkState(activity, true)
        IronSource.setUserId(IronSource.getAdvertiserId(activity))

        // The messages in these listeners are built but never emitted
        IronSource.addImpressionDataListener { impressionData ->
            if (impressionData != null) {
                val logTag = tag
                val line = StringDecoder.decode("", "") + impressionData
            }
        }

        IronSource.setLogListener { tag_, message, level ->
            val logTag = tag
            val line = StringDecoder.decode("", "") + tag_ +
                    StringDecoder.decode("", "") + message +
                    StringDecoder.decode("", "") + level
        }

        IronSource.init(activity, key) {
            val logTag = tag
            val line = StringDecoder.decode("", "")
            InSaver.getInstance().showOnboarding = true
        }
    }

    companion object {
        private var instance: AdsManager? = null

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): AdsManager {
            if (instance == null) {
                instance = AdsManager()
            }
            return instance!!
        }
    }
}
