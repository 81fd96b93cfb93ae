package app.util

import VWWVvwVVwV.WWvVwVVwww_2
import VWWVvwVVwV.wvwvVwWvwV_2
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.wVWvwwVvWw_2
import com.bumptech.glide.WWwVwvwWWV_2
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import wVvwvwWVWW.vvvWWwWWwW_2
import wvWvVWwwWv.VWWwWvVwVV_2

object ImageLoader {
    fun loadImage(imageView: ImageView, url: String, @DrawableRes placeholderResId: Int) {
        WWwVwvwWWV_2.WvwWvWVWWv(imageView.context)
            .wvwWWWwvVW(url)
            .wVWwWvVVvw(placeholderResId)
            .vvvWWwWWwW(placeholderResId)
            .vWWVvWvwvW(vvvWWwWWwW_2.vwWwWVVVvv(WWvVwVVwww_2()))
            .VvvwWwwwvV(imageView)
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun loadRoundedImage(imageView: ImageView, url: String, cornerRadius: Int, @DrawableRes placeholderResId: Int) {
        WWwVwvwWWV_2.WvwWvWVWWv(imageView.context)
            .wvwWWWwvVW(url)
            .wVWwWvVVvw(placeholderResId)
            .vvvWWwWWwW(placeholderResId)
            .WvVWWVvVVw(VWWwWvVwVV_2(wvwvVwWvwV_2(),
                RoundedCornersTransformation(wVWvwwVvWw_2.vWWVvWvwvW(cornerRadius), 0,
                    RoundedCornersTransformation.CornerType.ALL)))
            .VvvwWwwwvV(imageView)
    }
}
