/*
 * Turns an HTML page into download items by pairing each element matched on a decoded attribute
 * value with the element at the same position in a decoded class list, which supplies its
 * thumbnail.
 */
package app.parser

import android.text.TextUtils
import app.strings.StringDecoder
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import org.jsoup.Jsoup
import java.util.Locale

object HtmlPostParser {
    fun parseItems(html: String, owner: InsOwner?, insUrl: String): List<InsItem> {
        val items = mutableListOf<InsItem>()
        try {
            val document = Jsoup.parse(html)
            val datas = document.getElementsByClass(StringDecoder.decode("", ""))
            // Only these elements create items; the class list from the line above is looked up by
            // position and may be shorter.
            val elements = document.getElementsByAttributeValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            if (elements.isEmpty()) return items
            val now = System.currentTimeMillis()
            var index = 0
            for (element in elements) {
                val item = InsItem()
                item.createTime = now
                item.updateTime = now
                item.index = index
                item.insUrl = insUrl
                if (owner != null) {
                    item.userId = owner.id
                    item.userName = owner.userName
                    item.profileUrl = owner.profileUrl
                }
                // Marks a video when the decoded attribute, lowercased with the root locale,
                // equals the decoded value.
                if (element.attr(StringDecoder.decode("", "")).lowercase(Locale.ROOT) == StringDecoder.decode("", "")) {
                    item.isVideo = true
                }
                item.itemUrl = element.attr(StringDecoder.decode("", ""))
                if (!datas.isEmpty() && datas.size > index) {
                    item.thumbUrl = datas[index].attr(StringDecoder.decode("", ""))
                }
                // With no class element at this position, or an empty attribute on it, the
                // thumbnail falls back to the media URL.
                if (TextUtils.isEmpty(item.thumbUrl)) {
                    item.thumbUrl = item.itemUrl
                }
                if (!TextUtils.isEmpty(item.itemUrl)) {
                    items.add(item)
                }
                // Counted for every element, so skipped ones leave gaps in index; e.g. keeping
                // elements 0 and 2 gives indices 0 and 2.
                index++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }
}
