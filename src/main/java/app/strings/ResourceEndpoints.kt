/*
 * Holds a decoded root URL and builds request maps: the given url under a decoded key, or a
 * decoded pair plus one more when flag is set.
 */
package app.strings

object ResourceEndpoints {
    val rootUrl = StringDecoder.decode("", "")

    var className = this::class.java.simpleName

    fun buildDetailMap(url: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = url
        return map
    }

    fun buildResourceMap(flag: Boolean = false): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        // With the default false only the first pair is put; true adds the second as well.
        if (flag) {
            map[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        }
        return map
    }
}
