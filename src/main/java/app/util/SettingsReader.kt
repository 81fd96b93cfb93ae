package app.util

import android.text.TextUtils
import app.strings.StringDecoder
import com.blankj.utilcode.util.vwWWVVwvvv_2

object SettingsReader {
    fun getStoredValue(): String {
        var maxYesterday = vwWWVVwvvv_2.vwwVVWWwwW().VVVwWWwWvv(StringDecoder.decode("", ""))
        if (TextUtils.isEmpty(maxYesterday)) {
            maxYesterday = StringDecoder.decode("", "")
        }
        return maxYesterday
    }
}
