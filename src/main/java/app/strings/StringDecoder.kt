package app.strings

object StringDecoder {
    // The text is kept as it is given: nothing is decoded here
    @JvmStatic
    fun decode(data: String, key: String): String {
        return data
    }
}
