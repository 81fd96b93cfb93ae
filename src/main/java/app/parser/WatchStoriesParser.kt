/*
 * Converts a JSON array of story entries into items owned by the given owner, skipping entries
 * without an id. The test on each entry's type string sets only the isVideo flag; both branches
 * cut the thumbnail and media URLs from the last occurrence of a decoded separator to the end.
 */
package app.parser

import android.text.TextUtils
import app.strings.StringDecoder
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.bean.watch.WatchStoriesBean
import com.ellevan.saver.db.entity.InsItem

object WatchStoriesParser {
    fun parseItems(json: String, owner: InsOwner, insUrl: String): List<InsItem> {
        val items = mutableListOf<InsItem>()
        try {
            // The anonymous TypeToken keeps the generic List element type so Gson can build
            // WatchStoriesBean objects.
            val type = object : TypeToken<List<WatchStoriesBean?>?>() {}.type
            val list: List<WatchStoriesBean>? = GsonUtils.fromJson(json, type)
            val now = System.currentTimeMillis()
            if (list != null && !list.isEmpty()) {
                for (i in list.indices) {
                    val storiesBean = list[i]
                    if (!TextUtils.isEmpty(storiesBean.id)) {
                        val item = InsItem()
                        // Uses the count of items already kept, so indices stay contiguous even
                        // when entries are skipped.
                        item.index = items.size
                        item.userName = owner.userName
                        item.profileUrl = owner.profileUrl
                        item.userId = owner.id
                        item.insUrl = insUrl
                        item.createTime = now
                        item.updateTime = now
                        val storyType = storiesBean.type
                        if (storyType.contains(StringDecoder.decode("", ""), false)) {
                            item.isVideo = true
                            // lastIndexOf returns -1 when the separator is absent, and
                            // substring(-1) then throws, ending parsing with the items collected
                            // so far.
                            item.thumbUrl = storiesBean.url.substring(storiesBean.url.lastIndexOf(StringDecoder.decode("", "")))
                            item.itemUrl = storiesBean.originalUrl.substring(storiesBean.originalUrl.lastIndexOf(StringDecoder.decode("", "")))
                        } else {
                            item.isVideo = false
                            item.thumbUrl = storiesBean.url.substring(storiesBean.url.lastIndexOf(StringDecoder.decode("", "")))
                            item.itemUrl = storiesBean.originalUrl.substring(storiesBean.originalUrl.lastIndexOf(StringDecoder.decode("", "")))
                        }
                        items.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }
}
