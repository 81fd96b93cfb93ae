/*
 * Holds a decoded root URL and builds two new maps per call: detailMap puts the given url under a
 * decoded key, buildConfigMap holds a decoded pair.
 */
package app.strings

object RequestKind {
    val rootUrl = StringDecoder.decode("", "")

    var className = this::class.java.simpleName

    fun detailMap(url: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = url
        return map
    }

    fun buildConfigMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        return map
    }
}
