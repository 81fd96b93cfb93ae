/*
 * Keeps one decoded key string private and hands it out read-only.
 */
package app.strings

object SessionEndpoints {
    private val lastBatteryPromptKey = StringDecoder.decode("", "")

    fun getLastBatteryPromptKey(): String {
        return lastBatteryPromptKey
    }
}
