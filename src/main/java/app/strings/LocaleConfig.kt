/*
 * Prefixes an id or a user name with one of two decoded strings, and builds a fresh header map of
 * decoded pairs on each call, so a caller can change the map it gets.
 */
package app.strings

object LocaleConfig {
    val keyPrefix = StringDecoder.decode("", "")
    val markPrefix = StringDecoder.decode("", "")

    /**
     * Read once from the object's own class when the object is first used.
     */
    var className = this::class.java.simpleName

    fun withKeyPrefix(id: String): String {
        return keyPrefix + id
    }

    fun withMarkPrefix(userName: String): String {
        return markPrefix + userName
    }

    fun getExtendedHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        return headers
    }
}
