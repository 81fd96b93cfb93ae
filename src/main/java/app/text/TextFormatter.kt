/*
 * Formats one string value into a pattern with String.format's default locale.
 */
package app.text

object TextFormatter {
    fun format(format: String, value: String): String {
        return String.format(format, value)
    }
}
