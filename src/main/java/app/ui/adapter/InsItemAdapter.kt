package app.ui.adapter

import android.graphics.Bitmap
import android.widget.ImageView

import app.util.ContextUtil

import baseadapter.BaseItemAdapter

import com.blankj.utilcode.util.wVWvwwVvWw_2
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ellevan.saver.db.entity.InsItem

import imagecrop.CenterCropBitmap

import imagetransform.BitmapTransformer

import insta.mate.saver.story.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class InsItemAdapter : BaseItemAdapter<InsItem, BaseViewHolder>(R.layout.ba) {

    init {
        addChildClickViewIds(R.id.ly)
    }

    private val thumbTransform = BitmapTransformer<Bitmap>(
        CenterCropBitmap(),
        RoundedCornersTransformation(wVWvwwVvWw_2.vWWVvWvwvW(8f), 0, RoundedCornersTransformation.CornerType.ALL)
    )

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun convert(holder: BaseViewHolder, item: InsItem) {
        if (!ContextUtil.isInvalid(holder.itemView.context)) {
            val ivPhoto = holder.getView<ImageView>(R.id.h5)
            Glide.with(holder.itemView.context)
                .load(item.thumbUrl)
                .wvvWVwVVvV(0.5f)
                .WvVWWVvVVw(thumbTransform)
                .into(ivPhoto)
        }

        if (item.isVideo) {
            holder.setVisible(R.id.hh, true)
        } else {
            holder.setVisible(R.id.hh, false)
        }
        val ivCheck = holder.getView<ImageView>(R.id.gt)
        if (item.checked) {
            ivCheck.setImageResource(R.drawable.cr)
        } else {
            ivCheck.setImageResource(R.drawable.cq)
        }
    }
}
