/*
 * Supplies header maps and a formatted feed path for web requests from decoded constants. The
 * headers getter and getPageHeaders each build a new map on every access. The getter formats its
 * three stored bases. getPageHeaders pairs the caller's cookie with a fixed decoded value.
 */
package app.strings

import java.util.HashMap

import app.text.TextFormatter

object WebHeaders {
    private var className = WebHeaders::class.java.simpleName
    fun getClassName(): String {
        return className
    }

    val apiKeyName = StringDecoder.decode("", "")
    val pageBase = StringDecoder.decode("", "")
    val mobilePath = StringDecoder.decode("", "")
    val feedPath = StringDecoder.decode(
        "", ""
    )
    /**
     * A getter, so every read returns a separate map that a caller can change without affecting
     * other callers.
     */
    val headers: HashMap<String, String>
        get() {
            val headers = HashMap<String, String>()
            headers[StringDecoder.decode("", "")] =
                TextFormatter.format(
                    apiKeyName,
                    StringDecoder.decode("", "")
                )
            headers[StringDecoder.decode("", "")] =
                TextFormatter.format(
                    pageBase,
                    StringDecoder.decode("", "")
                )
            headers[StringDecoder.decode("", "")] =
                TextFormatter.format(
                    mobilePath,
                    StringDecoder.decode("", "")
                )
            return headers
        }

    /**
     * The cookie is stored exactly as given, with no check for empty input.
     */
    fun getPageHeaders(cookie: String): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = cookie
        headers[StringDecoder.decode("", "")] =
            StringDecoder.decode(
                "", ""
            )
        return headers
    }

    /**
     * Formatted again from the stored feedPath on each read.
     */
    val formattedFeedPath: String
        get() = TextFormatter.format(
            feedPath,
            StringDecoder.decode("", "")
        )
}
