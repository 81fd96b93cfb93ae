/*
 * Lists saved records, each row built from the first entry of the record's items. A row shows the
 * user name and avatar, or a fallback label and placeholder when that entry is strong-parse type 1
 * or has no user name. The cover comes from the local file when it exists and from the thumbnail
 * URL otherwise, and the caption appears only when there is content. selectMode switches every row
 * between a check box (gt) and the view h9. Turning it off clears all checked flags.
 */
package app.ui.adapter

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView

import app.util.ImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ellevan.saver.bean.logic.RecordItem

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.load.MultiTransformation

import insta.mate.saver.story.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RecordItemAdapter : BaseQuickAdapter<RecordItem, BaseViewHolder>(R.layout.b_) {
    /**
     * The setter acts only on a real change: leaving select mode unchecks every item, and both
     * directions redraw all rows.
     */
    var selectMode = false
        set(value) {
            if (field != value) {
                if (!value) {
                    //clear items checked
                    data.forEach { item ->
                        item.checked = false
                    }
                }
                notifyDataSetChanged()
            }
            // Assigned after notifyDataSetChanged. The redraw is queued rather than run inside the
            // setter, so rows still read the new value when they bind.
            field = value
        }

    init {
        addChildClickViewIds(R.id.gt, R.id.h9)
    }

    /**
     * The 40dp corner radius rounds the avatar into a circle at the avatar sizes used here.
     */
    private val avatarTransform = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(SizeUtils.dp2px(40f), 0, RoundedCornersTransformation.CornerType.ALL)
    )

    /**
     * When items is null, nothing is bound and the row keeps whatever it showed before. When items
     * is present it must be non-empty, because list[0] is read directly.
     */
    override fun convert(holder: BaseViewHolder, item: RecordItem) {
        item.items?.let { list ->
            val ivAvatar = holder.getView<ImageView>(R.id.ha)
            //show the user only when not strong parse type(1) and a user name is known
            if (list[0].strongParse != 1 && !TextUtils.isEmpty(list[0].userName)) {
                holder.setText(R.id.rb, list[0].userName)
                Glide.with(ivAvatar)
                    .load(list[0].profileUrl)
                    .apply(RequestOptions.bitmapTransform(avatarTransform))
                    .error(R.drawable.eb)
                    .into(ivAvatar)
            } else {
                // Fallback label string hd with the placeholder avatar eb, cropped the same way as
                // a real avatar.
                holder.setText(R.id.rb, StringUtils.getString(R.string.hd))
                Glide.with(ivAvatar)
                    .load(R.drawable.eb)
                    .apply(RequestOptions.bitmapTransform(avatarTransform))
                    .into(ivAvatar)
            }

            val ivCover = holder.getView<ImageView>(R.id.imageView)
            // The local file is preferred, so downloaded records show without network access. The
            // remote thumbnail is used when the path is empty or the file was deleted. Both use an
            // 8 radius and placeholder gj.
            if (!TextUtils.isEmpty(list[0].filePath) && FileUtils.isFileExists(list[0].filePath)) {
                ImageLoader.loadRoundedImage(ivCover, list[0].filePath, 8, R.drawable.gj)
            } else {
                ImageLoader.loadRoundedImage(ivCover, list[0].thumbUrl, 8, R.drawable.gj)
            }


            if (!TextUtils.isEmpty(list[0].content)) {
                holder.setVisible(R.id.q1, true)
                holder.setText(R.id.q1, list[0].content)
            } else {
                // Gone rather than invisible, so rows without a caption collapse.
                holder.setGone(R.id.q1, true)
            }

            // The two views swap: in select mode gt shows and h9 hides, and outside select mode
            // the reverse.
            holder.setGone(R.id.gt, !selectMode)
            holder.setGone(R.id.h9, selectMode)
            if (selectMode) {
                // The check icon is updated only in select mode, because gt is hidden otherwise.
                if (item.checked) {
                    holder.setImageResource(R.id.gt, R.drawable.cr)
                } else {
                    holder.setImageResource(R.id.gt, R.drawable.cq)
                }
            }
        }
    }
}
