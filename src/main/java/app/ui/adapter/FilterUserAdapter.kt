/*
 * Binds each InsItem to a list row: the profile image is loaded into the row, with a drawable as
 * placeholder, and the row's text is either the item's user name or a fixed string resource.
 */
package app.ui.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ellevan.saver.db.entity.InsItem

import insta.mate.saver.story.R

import app.util.ImageLoader

class FilterUserAdapter : BaseQuickAdapter<InsItem, BaseViewHolder>(R.layout.b8) {
    
    override fun convert(holder: BaseViewHolder, item: InsItem) {
        ImageLoader.loadImage(holder.getView(R.id.gr), item.profileUrl, R.drawable.eb)
        // The fixed string is shown when strongParse is 1, whatever the name, or when the name is
        // null or empty.
        if (item.strongParse == 1 || TextUtils.isEmpty(item.userName)) {
            holder.setText(R.id.qe, StringUtils.getString(R.string.hd))
        } else {
            holder.setText(R.id.qe, item.userName)
        }
    }
}
