package app.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object SerialCopy {
    // A deep copy through Java serialization; throws when the list cannot be copied (null included)
    @Suppress("UNCHECKED_CAST")
    fun <T> deepCopy(list: List<T>?): MutableList<T> {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(list) }
        ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use {
            return it.readObject() as MutableList<T>
        }
    }
}
