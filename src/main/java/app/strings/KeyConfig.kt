/*
 * Holds keys that StringDecoder decodes once, in declaration order, when the object is first
 * accessed. The init block runs between modeZeroKey and modeOneKey. The prefix methods format a
 * key with a decoded pattern and put the result in front of the argument. buildDefaults returns a
 * new map filled from primaryKey and modeZeroKey.
 */
package app.strings

import app.text.TextFormatter

object KeyConfig {
    val primaryKey = StringDecoder.decode("", "")
    val modeZeroKey = StringDecoder.decode("", "")

    init {
        // Decoded values are not kept
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    val modeOneKey = StringDecoder.decode("", "")
    val modeTwoKey = StringDecoder.decode("", "")

    var className = this::class.java.simpleName


    /**
     * Formats modeTwoKey, not primaryKey, before prepending it to s.
     */
    fun prefixWithPrimary(s: String): String {
        return TextFormatter.format(modeTwoKey, StringDecoder.decode(
            "",
            ""
        )) + s
    }

    fun prefixWithModeOne(s: String): String {
        return TextFormatter.format(modeOneKey, StringDecoder.decode(
            "",
            ""
        )) + s
    }

    fun buildDefaults(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[StringDecoder.decode("", "")] = TextFormatter.format(
            primaryKey,
            StringDecoder.decode("", "")
        )
        map[StringDecoder.decode("", "")] = TextFormatter.format(modeZeroKey, StringDecoder.decode(
            "",
            ""
        ))
        return map
    }

    fun simpleName(): String {
        return className
    }
}
