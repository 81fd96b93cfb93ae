/*
 * Builds per-user strings by appending the user name directly to one of two decoded bases, or to a
 * decoded prefix stored under a decoded key.
 */
package app.strings

object ServiceEndpoints {
    val primaryBase = StringDecoder.decode("", "")
    val secondaryBase = StringDecoder.decode("", "")

    var className = this::class.java.simpleName

    fun primaryUrl(userName: String): String {
        return primaryBase + userName
    }

    fun secondaryUrl(userName: String): String {
        return secondaryBase + userName
    }

    fun buildUrlMap(userName: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = StringDecoder.decode("", "") + userName
        return map
    }
}
