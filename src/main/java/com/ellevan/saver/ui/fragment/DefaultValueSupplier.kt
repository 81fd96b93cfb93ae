/*
 * Supplies a string read through SPStaticUtils, keyed by the result of StringDecoder.decode.
 */
package com.ellevan.saver.ui.fragment

import com.blankj.utilcode.util.SPStaticUtils
import app.strings.StringDecoder

object DefaultValueSupplier : () -> String {
    /**
     * Each call reads the stored value again; nothing is cached.
     */
    override fun invoke(): String = SPStaticUtils.getString(
        StringDecoder.decode("", "")
    )
}
