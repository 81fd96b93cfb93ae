/*
 * Gives the app's storage folder: a decoded-name folder under the external storage root, plus one
 * of two decoded subpaths chosen by CompatChecker.isFeatureSupported.
 */
package app.util

import android.os.Environment
import app.strings.StringDecoder
import java.io.File

object StorageDirs {
    val appDirectory: File
        get() {
            val dir = File(Environment.getExternalStorageDirectory(), StringDecoder.decode("", ""))
            if (!dir.exists()) {
                // mkdir creates only this one level. The child directory returned below is not
                // created here, so callers must create it before writing.
                dir.mkdir()
            }
            val newDir = if (CompatChecker.isFeatureSupported) {
                File(dir.absolutePath + StringDecoder.decode("", ""))
            } else {
                File(dir.absolutePath + StringDecoder.decode("", ""))
            }
            return newDir
        }
}
