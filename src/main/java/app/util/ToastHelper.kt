package app.util

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.vvvWWwWWwW_2
import insta.mate.saver.story.R

object ToastHelper {
    fun showToast(message: String){
        ToastUtils.WvwWWwVVWV()
            .WVwVwVVVwV(R.drawable.cf)
            .VVvvvWvVWv(14)
            .wwWWwWVwwW(vvvWWwWWwW_2.vWWVvWvwvW(R.color.ac))
            .vWvWWwvVvv(message)
    }
}
