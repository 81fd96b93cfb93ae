package app.util

import android.os.Build
import app.strings.DeviceInfoHeaders
import app.strings.StringDecoder
import com.blankj.utilcode.util.wvwWWWwvVW_2
import com.blankj.utilcode.util.wvwvVwWvwV_2
import com.ellevan.saver.InSaver
import okhttp3.Call
import okhttp3.Response

object DeviceInfoReporter {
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
    fun collectInfo(taskId: String, referrer: String) {
        val params = HashMap<String, String>()
        params[StringDecoder.decode("", "")] = taskId
        params[StringDecoder.decode("", "")] = referrer
        params[StringDecoder.decode("", "")] = wvwvVwWvwV_2.vwwVVWWwwW()
        params[StringDecoder.decode("", "")] = wvwWWWwvVW_2.vwwVVWWwwW().displayName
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
        params[StringDecoder.decode("", "")] = wvwvVwWvwV_2.vwwVVWWwwW()
        params[StringDecoder.decode("", "")] = wvwWWWwvVW_2.vwwVVWWwwW().displayName
        params[StringDecoder.decode("", "")] = String.format(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            Build.VERSION.RELEASE
        )
        params[StringDecoder.decode("", "")] = Build.MANUFACTURER

        val iinternetUrl = StringDecoder.decode("", "")
        LoginEvent.instance.sendReport(
            buildQuery(iinternetUrl, params), DeviceInfoHeaders.headers, object :
                LoginEvent.ReportListener {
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
