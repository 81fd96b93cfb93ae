/*
 * Holds request strings obtained through StringDecoder.decode and joins them: a base, a path and a
 * parameter name, helpers that append a user or short code to the base, and a builder of a fixed
 * key-value map.
 */
package app.strings

object ConfigEndpoints {
    val apiBase = StringDecoder.decode("", "")
    val schemaPath = StringDecoder.decode("", "")
    val feedParam = StringDecoder.decode("", "")

    var className = this::class.java.simpleName

    fun versionUrl(user: String): String {
        // Plain concatenation with no separator added, so any slash has to be part of the decoded
        // pieces.
        return apiBase + StringDecoder.decode("", "") + user
    }

    fun buildSchemaUrl(shortCode: String): String {
        return apiBase + schemaPath + shortCode
    }

    fun buildConfigMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        map[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        return map
    }
}
