package common

import app.strings.StringDecoder

object PrefKeys {
    // Set once the rate pop has been shown after a finished batch
    fun ratePopShown(): String = StringDecoder.decode("", "")
}
