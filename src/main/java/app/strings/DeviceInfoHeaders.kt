/*
 * Describes the running app and device as a header map, keyed by decoded names. The values are the
 * app version name, a formatted string built around the Android release, the system language, the
 * build ID, the Android ID and a user-agent value.
 */
package app.strings

import android.os.Build

import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils

import java.util.HashMap

object DeviceInfoHeaders {

    val userAgentKey = StringDecoder.decode("", "")

    /**
     * These decodes run once, at object initialization, and their results are discarded.
     */
    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    /**
     * Builds a new map on each call, so values such as the system language are read fresh every
     * time.
     */
    fun getHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = AppUtils.getAppVersionName()
        headers[StringDecoder.decode("", "")] = String.format(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            Build.VERSION.RELEASE
        )
        headers[StringDecoder.decode("", "")] = LanguageUtils.getSystemLanguage().getLanguage()
        headers[StringDecoder.decode("", "")] = Build.ID
        headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        headers[StringDecoder.decode("", "")] = DeviceUtils.getAndroidID()
        headers[StringDecoder.decode("", "")] = userAgentKey
        return headers
    }
}
