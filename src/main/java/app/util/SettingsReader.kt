/*
 * Reads a string from SPUtils preferences under a decoded key. It returns a decoded default when
 * the stored value is null or empty, so the result is never empty unless that default is.
 */
package app.util

import android.text.TextUtils
import app.strings.StringDecoder
import com.blankj.utilcode.util.SPUtils

object SettingsReader {
    fun getStoredValue(): String {
        var storedValue = SPUtils.getInstance().getString(StringDecoder.decode("", ""))
        if (TextUtils.isEmpty(storedValue)) {
            storedValue = StringDecoder.decode("", "")
        }
        return storedValue
    }
}
