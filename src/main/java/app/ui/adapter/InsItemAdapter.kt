/*
 * Binds a grid of InsItem thumbnails. Each cell loads its image with Glide, using a centre crop
 * and 8dp rounded corners. It shows a video marker when the item is a video and a checked or
 * unchecked icon from the item's checked flag. Taps on view ly are reported through the base
 * adapter's child-click listener.
 */
package app.ui.adapter

import android.graphics.Bitmap
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ellevan.saver.db.entity.InsItem

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import com.bumptech.glide.load.MultiTransformation

import insta.mate.saver.story.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class InsItemAdapter : BaseQuickAdapter<InsItem, BaseViewHolder>(R.layout.ba) {

    init {
        // Registering the id is what makes the child-click listener fire for taps on ly.
        addChildClickViewIds(R.id.ly)
    }

    /**
     * Built once and shared by every bind, so the transformation is not recreated per cell.
     */
    private val thumbTransform = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(SizeUtils.dp2px(8f), 0, RoundedCornersTransformation.CornerType.ALL)
    )

    /**
     * The id comes from the item's hashCode, so items with equal hashes share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun convert(holder: BaseViewHolder, item: InsItem) {
        // Skips the image load when the holder's activity is finishing or destroyed, since
        // Glide.with rejects a destroyed activity.
        if (ActivityUtils.isActivityAlive(holder.itemView.context)) {
            val ivPhoto = holder.getView<ImageView>(R.id.h5)
            Glide.with(holder.itemView.context)
                .load(item.thumbUrl)
                .thumbnail(0.5f)
                .transform(thumbTransform)
                .into(ivPhoto)
        }

        // The marker hh is set on every bind so a recycled cell never keeps the previous item's
        // state.
        if (item.isVideo) {
            holder.setVisible(R.id.hh, true)
        } else {
            holder.setVisible(R.id.hh, false)
        }
        val ivCheck = holder.getView<ImageView>(R.id.gt)
        // cr marks a checked item and cq an unchecked one.
        if (item.checked) {
            ivCheck.setImageResource(R.drawable.cr)
        } else {
            ivCheck.setImageResource(R.drawable.cq)
        }
    }
}
