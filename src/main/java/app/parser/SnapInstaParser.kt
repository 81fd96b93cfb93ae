/*
 * Maps a JSON response's media list to items, copying the response's user name and profile picture
 * onto each one and deriving the video flag from the media URL.
 */
package app.parser

import android.text.TextUtils
import app.strings.StringDecoder
import com.blankj.utilcode.util.GsonUtils
import com.ellevan.saver.bean.snapinsta.SnapInstaBean
import com.ellevan.saver.db.entity.InsItem

object SnapInstaParser {
    fun parseItems(json: String, insUrl: String): List<InsItem> {
        val items = mutableListOf<InsItem>()
        try {
            val bean = GsonUtils.fromJson(json, SnapInstaBean::class.java)
            if (!bean.data.medias.isEmpty()) {
                val now = System.currentTimeMillis()
                var index = 0
                for (mediasBean in bean.data.medias) {
                    val item = InsItem()
                    item.createTime = now
                    item.updateTime = now
                    item.insUrl = insUrl
                    item.index = index
                    item.userName = bean.data.user.username
                    item.profileUrl = bean.data.user.profile_pic_url
                    item.itemUrl = mediasBean.src
                    item.thumbUrl = mediasBean.preview_src
                    // Case-sensitive check for a decoded substring in the source URL.
                    item.isVideo = mediasBean.src.contains(StringDecoder.decode("", ""), false)
                    // Items with an empty media URL are dropped, but index still advances, leaving
                    // gaps.
                    if (!TextUtils.isEmpty(item.itemUrl)) {
                        items.add(item)
                    }
                    index++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }
}
