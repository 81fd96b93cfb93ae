/*
 * Builds request parameter maps from keys that are decoded once when the object loads. buildParams
 * always adds two base entries. Only for a non-null, non-empty s does it also add a mode-specific
 * entry and s itself. buildOptionalParams adds nothing unless optionalValue is non-empty.
 */
package app.strings

import android.text.TextUtils
import app.text.TextFormatter

object RequestParams {
    val primaryKey: String = StringDecoder.decode("", "")
    val modeZeroKey: String = StringDecoder.decode("", "")
    val modeOneKey: String = StringDecoder.decode("", "")
    val modeTwoKey: String = StringDecoder.decode("", "")

    init {
        // Decoded value is not kept
        StringDecoder.decode("", "")
    }

    val tokenKey: String = StringDecoder.decode("", "")

    var className = this::class.java.simpleName

    fun modeTwoValue(): String {
        return TextFormatter.format(modeTwoKey, StringDecoder.decode("", ""))
    }

    fun simpleName(): String {
        return className
    }

    fun tokenValue(): String {
        return TextFormatter.format(tokenKey, StringDecoder.decode("", ""))
    }

    fun buildParams(s: String?, mode: Int): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        map.put(StringDecoder.decode("", ""),
            TextFormatter.format(primaryKey, StringDecoder.decode("", "")))
        map.put(StringDecoder.decode("", ""), modeTwoValue())
        // The null check together with TextUtils.isEmpty makes null and an empty s behave alike:
        // both return only the two base entries.
        if (s != null && !TextUtils.isEmpty(s)) {
            // A mode other than 0, 1 or 2 matches no branch, so no mode entry is added, but s is
            // still stored below. For example, mode 5 with s "abc" yields the base entries plus
            // "abc".
            when (mode) {
                0 -> map.put(StringDecoder.decode("", ""),
                    TextFormatter.format(modeZeroKey, StringDecoder.decode("", "")))
                1 -> map.put(StringDecoder.decode("", ""),
                    TextFormatter.format(modeOneKey, StringDecoder.decode("", "")))
                2 -> map.put(StringDecoder.decode("", ""),
                    TextFormatter.format(modeTwoKey, StringDecoder.decode("", "")))
            }
            map.put(StringDecoder.decode("", ""), s)
        }
        return map
    }

    fun buildOptionalParams(mainValue: String, optionalValue: String?, mode: Int): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        // With a null or empty optionalValue the returned map is empty and mainValue is ignored.
        if (optionalValue != null && !TextUtils.isEmpty(optionalValue)) {
            when (mode) {
                0 -> map.put(StringDecoder.decode("", ""),
                    TextFormatter.format(modeZeroKey, StringDecoder.decode("", "")))
                1 -> map.put(StringDecoder.decode("", ""),
                    TextFormatter.format(modeOneKey, StringDecoder.decode("", "")))
                2 -> map.put(StringDecoder.decode("", ""),
                    TextFormatter.format(modeTwoKey, StringDecoder.decode("", "")))
            }
            // Each put uses a key decoded at call time. If two decoded keys are equal, the later
            // put replaces the earlier value.
            map.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            map.put(StringDecoder.decode("", ""), mainValue)
            map.put(StringDecoder.decode("", ""), optionalValue)
        }
        return map
    }
}
