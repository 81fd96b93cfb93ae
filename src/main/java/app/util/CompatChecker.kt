/*
 * Gives two read-only flags that are worked out again on every read. Each flag is true when either
 * of its two pairs of decoded strings are equal.
 */
package app.util

import app.strings.StringDecoder

object CompatChecker {
    val isFeatureEnabled: Boolean
        get() {
            return StringDecoder.decode("", "") == StringDecoder.decode("", "") ||
                    StringDecoder.decode("", "") == StringDecoder.decode("", "")
        }
    val isFeatureSupported: Boolean
        get() {
            return StringDecoder.decode("", "") == StringDecoder.decode("", "") ||
                    StringDecoder.decode("", "") == StringDecoder.decode("", "")
        }
}
