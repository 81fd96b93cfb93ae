package com.ellevan.saver.ui.fragment

import com.blankj.utilcode.util.vWvWWwvVvv_2
import app.strings.StringDecoder

object DefaultValueSupplier : () -> String {
    override fun invoke(): String = vWvWWwvVvv_2.vWWVvWvwvW(
        StringDecoder.decode("", "")
    )
}
