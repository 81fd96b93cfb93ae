/*
 * Reads a JSON response whose data field holds HTML, then builds one item per div of a decoded
 * class from the first element of a decoded tag inside it; media URL, thumbnail and video flag all
 * come from attributes of that element.
 */
package app.parser

import android.text.TextUtils
import app.strings.StringDecoder
import com.blankj.utilcode.util.GsonUtils
import com.ellevan.saver.bean.igdownloader.IGDownloaderBean
import com.ellevan.saver.db.entity.InsItem
import org.jsoup.Jsoup

object IgDownloaderParser {
    fun parseItems(json: String, insUrl: String): List<InsItem> {
        val items = mutableListOf<InsItem>()
        try {
            val bean = GsonUtils.fromJson(json, IGDownloaderBean::class.java)
            if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data)) {
                val document = Jsoup.parse(bean.data)
                val divs = document.getElementsByClass(StringDecoder.decode("", ""))
                // A missing or empty data field, or no matching divs, yields an empty list.
                if (divs == null || divs.isEmpty()) return items
                val now = System.currentTimeMillis()
                var index = 0
                for (divItem in divs) {
                    val elements = divItem.getElementsByTag(StringDecoder.decode("", ""))
                    if (elements != null && !elements.isEmpty()) {
                        // Passing false to contains makes the match case-sensitive.
                        val video = elements[0].attr(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""), false)
                        val item = InsItem()
                        item.createTime = now
                        item.updateTime = now
                        item.index = index
                        item.insUrl = insUrl
                        item.isVideo = video
                        item.itemUrl = elements[0].attr(StringDecoder.decode("", ""))
                        item.thumbUrl = elements[0].attr(StringDecoder.decode("", ""))
                        item.strongParse = 0
                        items.add(item)
                    }
                    // Advances even for divs without the tag, so kept items can have index gaps.
                    index++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }
}
