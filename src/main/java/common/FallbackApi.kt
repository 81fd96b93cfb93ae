/*
 * Each call decodes its strings afresh; requestBody puts url as the sole value of a one-entry map,
 * which HttpClient turns into JSON.
 */
package common

import app.strings.StringDecoder
import app.util.HttpClient
import okhttp3.RequestBody

// The fallback parse request (HomeFragment.requestFallback)
object FallbackApi {
    fun endpoint(): String = StringDecoder.decode("", "")

    fun requestBody(url: String): RequestBody =
        HttpClient.getInstance().jsonBody(mapOf(StringDecoder.decode("", "") to url))

    fun requestHeaders(): Map<String, String> =
        mapOf(StringDecoder.decode("", "") to StringDecoder.decode("", ""))
}
