package app.util

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ColorUtils
import insta.mate.saver.story.R

object ToastHelper {
    /**
     * Shows the message with the app's toast background drawable, text size 14 and a text color
     * from resources.
     */
    fun showToast(message: String){
        ToastUtils.make()
            .setBgResource(R.drawable.cf)
            .setTextSize(14)
            .setTextColor(ColorUtils.getColor(R.color.ac))
            .show(message)
    }
}
