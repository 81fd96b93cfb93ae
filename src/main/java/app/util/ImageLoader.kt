/*
 * Wraps Glide requests and view visibility toggles. loadImage crops the image to a circle.
 * loadRoundedImage center-crops it and then rounds every corner. Both show the same drawable while
 * loading and on error.
 */
package app.util

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation

object ImageLoader {
    fun loadImage(imageView: ImageView, url: String, @DrawableRes placeholderResId: Int) {
        Glide.with(imageView.context)
            .load(url)
            .placeholder(placeholderResId)
            .error(placeholderResId)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(imageView)
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        // GONE removes the view from layout, not just from sight.
        view.visibility = View.GONE
    }

    /**
     * cornerRadius is in dp, and dp2px converts it to pixels for the device's density. For
     * example, 8 becomes 8dp worth of pixels. The margin of 0 keeps the rounding at the image
     * edge.
     */
    fun loadRoundedImage(imageView: ImageView, url: String, cornerRadius: Int, @DrawableRes placeholderResId: Int) {
        Glide.with(imageView.context)
            .load(url)
            .placeholder(placeholderResId)
            .error(placeholderResId)
            .transform(MultiTransformation(CenterCrop(),
                RoundedCornersTransformation(SizeUtils.dp2px(cornerRadius.toFloat()), 0,
                    RoundedCornersTransformation.CornerType.ALL)))
            .into(imageView)
    }
}
