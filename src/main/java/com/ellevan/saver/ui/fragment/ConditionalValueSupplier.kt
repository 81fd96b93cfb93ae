package com.ellevan.saver.ui.fragment

import com.blankj.utilcode.util.SPStaticUtils
import app.util.CompatChecker
import app.strings.StringDecoder

object ConditionalValueSupplier : () -> String {
    override fun invoke(): String {
        // The encoded value and its key depend on the checker's result.
        return if (CompatChecker.isFeatureSupported) SPStaticUtils.getString(
            StringDecoder.decode("", "")
        )
        else SPStaticUtils.getString(
            StringDecoder.decode("", "")
        )
    }
}
