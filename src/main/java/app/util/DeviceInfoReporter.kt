/*
 * Gathers device details into string maps: the Android ID, the system language name, a formatted
 * OS version and the manufacturer. report appends them to a decoded URL as a query string and
 * sends it by asynchronous GET with fixed headers. Every key, separator and the URL come from
 * StringDecoder.decode, so the shape of the request depends on those decoded values.
 */
package app.util

import android.os.Build
import app.strings.DeviceInfoHeaders
import app.strings.StringDecoder
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.DeviceUtils
import com.ellevan.saver.InSaver
import okhttp3.Call
import okhttp3.Response

object DeviceInfoReporter {
    /**
     * Picks one of four decoded strings, from the status flag crossed with whether InSaver
     * currently holds an account.
     */
    fun getLoginStatus(status: Boolean): String {
        var value: String
        if (status) {
            value = if (InSaver.instance.account == null) {
                StringDecoder.decode("", "")
            } else {
                StringDecoder.decode("", "")
            }
        } else {
            value = if (InSaver.instance.account == null) {
                StringDecoder.decode("", "")
            } else {
                StringDecoder.decode("", "")
            }
        }
        return value
    }
    /**
     * Collects the same device fields as report, with taskId and referrer in place of the caller's
     * ID.
     */
    fun collectInfo(taskId: String, referrer: String) {
        val params = HashMap<String, String>()
        params[StringDecoder.decode("", "")] = taskId
        params[StringDecoder.decode("", "")] = referrer
        params[StringDecoder.decode("", "")] = DeviceUtils.getAndroidID()
        params[StringDecoder.decode("", "")] = LanguageUtils.getSystemLanguage().displayName
        // Formats the OS release into a decoded pattern together with a second decoded argument.
        params[StringDecoder.decode("", "")] = String.format(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            Build.VERSION.RELEASE
        )
        params[StringDecoder.decode("", "")] = Build.MANUFACTURER
    }

    fun report(androidId :String) {
        val params = HashMap<String, String>()
        params[StringDecoder.decode("", "")] = androidId
        params[StringDecoder.decode("", "")] = DeviceUtils.getAndroidID()
        params[StringDecoder.decode("", "")] = LanguageUtils.getSystemLanguage().displayName
        params[StringDecoder.decode("", "")] = String.format(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            Build.VERSION.RELEASE
        )
        params[StringDecoder.decode("", "")] = Build.MANUFACTURER

        val reportUrl = StringDecoder.decode("", "")
        // The callback only prints the exception on failure and ignores the response on success.
        // report returns at once, and its caller learns nothing of the outcome.
        HttpClient.getInstance().getAsync(
            buildQuery(reportUrl, params), DeviceInfoHeaders.getHeaders(), object :
                HttpClient.ResponseCallback {
                override fun onFailure2(call: Call?, e: Exception?, error: Response?) {
                    e?.printStackTrace()
                }

                override fun onSuccess(call: Call?, response: Response?, message: String?) {

                }
            })
    }
    //拼接接口请求地址
     fun buildQuery(url: String, params: HashMap<String, String>): String {
        val builder = StringBuilder(url)
        builder.append(StringDecoder.decode("", ""))
        for (key in params.keys) {
            builder.append(key)
            builder.append(StringDecoder.decode("", ""))
            builder.append(params[key])
            builder.append(StringDecoder.decode("", ""))
        }
        return builder.toString()
    }
}
