package app.strings

import android.os.Build

import com.blankj.utilcode.util.wvwWWWwvVW_2
import com.blankj.utilcode.util.WvwVVvWVVW_2
import com.blankj.utilcode.util.wvwvVwWvwV_2

import java.util.HashMap

object DeviceInfoHeaders {

    val userAgentKey = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    fun getHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = WvwVVvWVVW_2.WvwVVvWVVW()
        headers[StringDecoder.decode("", "")] = String.format(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            Build.VERSION.RELEASE
        )
        headers[StringDecoder.decode("", "")] = wvwWWWwvVW_2.vwwVVWWwwW().getLanguage()
        headers[StringDecoder.decode("", "")] = Build.ID
        headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        headers[StringDecoder.decode("", "")] = wvwvVwWvwV_2.vwwVVWWwwW()
        headers[StringDecoder.decode("", "")] = userAgentKey
        return headers
    }
}
