package com.ellevan.saver.ui.fragment

import com.blankj.utilcode.util.vWvWWwvVvv_2
import app.util.CompatChecker
import app.strings.StringDecoder

object ConditionalValueSupplier : () -> String {
    override fun invoke(): String {
        // The encoded value and its key depend on the checker's result.
        return if (CompatChecker.isFeatureSupported()) vWvWWwvVvv_2.vWWVvWvwvW(
            StringDecoder.decode("", "")
        )
        else vWvWWwvVvv_2.vWWVvWvwvW(
            StringDecoder.decode("", "")
        )
    }
}
