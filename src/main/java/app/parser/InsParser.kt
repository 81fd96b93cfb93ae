/*
 * Turns fetched page HTML into an owner record and a list of downloadable media entries. It parses
 * with Jsoup and finds elements by class and tag names that StringDecoder supplies. parseOwner and
 * parseItems each parse the HTML on their own and share no state. parseItems fills its own owner
 * fields and copies them onto every item. Any exception inside either method is printed and
 * swallowed, so callers get a partly filled owner or a possibly short or empty list rather than an
 * error.
 */
package app.parser

import android.text.TextUtils
import app.strings.StringDecoder
import com.blankj.utilcode.util.RegexUtils
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import java.net.URLDecoder
import java.util.Locale
import org.jsoup.Jsoup

object InsParser {

    // get ins user info
    fun parseOwner(html: String): InsOwner {
        // Starts with five empty strings so that fields the page lacks stay empty rather than
        // null.
        val insOwner = InsOwner("", "", "", "", "")
        try {
            val doc = Jsoup.parse(html)
            val owner = doc.getElementsByClass(StringDecoder.decode("", ""))
            if (!owner.isEmpty()) {
                insOwner.id = owner[0].attr(StringDecoder.decode("", ""))
                insOwner.userName = owner[0].attr(StringDecoder.decode("", ""))
                // The full name is copied from the user name; no separate name element is read in
                // this method.
                insOwner.fullName = insOwner.userName
                if (!owner.isEmpty()) {
                    val ownerImg = owner[0].getElementsByTag(StringDecoder.decode("", ""))
                    if (!ownerImg.isEmpty()) {
                        insOwner.profileUrl = ownerImg[0].attr(StringDecoder.decode("", ""))
                        // When the first decoded attribute of the image is empty, a second decoded
                        // attribute of the same element is tried instead.
                        if (TextUtils.isEmpty(insOwner.profileUrl)) {
                            insOwner.profileUrl = ownerImg[0].attr(StringDecoder.decode("", ""))
                        }
                        if (!TextUtils.isEmpty(insOwner.profileUrl)) {
                            // Percent-escapes in the chosen image URL are decoded, so %2F becomes
                            // /.
                            insOwner.profileUrl = URLDecoder.decode(insOwner.profileUrl)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return insOwner
    }

    // get all downloadable media or text, video/image
    fun parseItems(html: String, insUrl: String): List<InsItem> {
        // Items are added in document order; if an exception stops the loop, the items collected
        // before it are still returned.
        val resList: MutableList<InsItem> = ArrayList()
        try {
            val doc = Jsoup.parse(html)
            val owner = doc.getElementsByClass(StringDecoder.decode("", ""))
            val insOwner = InsOwner("", "", "", "", "")

            if (!owner.isEmpty()) {
                val ownerImg = owner[0].getElementsByTag(StringDecoder.decode("", ""))
                if (!ownerImg.isEmpty()) {
                    // Here the URL is decoded before the emptiness check, and the fallback
                    // attribute is read only when that decoded value is empty.
                    insOwner.profileUrl = URLDecoder.decode(ownerImg[0].attr(StringDecoder.decode("", "")))
                    if (TextUtils.isEmpty(insOwner.profileUrl)) {
                        insOwner.profileUrl = URLDecoder.decode(ownerImg[0].attr(StringDecoder.decode("", "")))
                    }

                }
                val ownerName = owner[0].getElementsByClass(StringDecoder.decode("", ""))
                if (!ownerName.isEmpty()) {
                    val nameDiv = ownerName[0].getElementsByTag(StringDecoder.decode("", ""))
                    if (!nameDiv.isEmpty()) {
                        insOwner.fullName = nameDiv[0].text()
                    }
                }
            }
            // Only the first caption element's text is used, and every item gets that same text.
            val captionElements = doc.getElementsByClass(StringDecoder.decode("", ""))
            val itemElements = doc.getElementsByClass(StringDecoder.decode("", ""))
            if (!itemElements.isEmpty()) {
                // One timestamp is taken before the loop, so all items from a single parse share
                // the same create and update time.
                val ts = System.currentTimeMillis()
                for ((index, item) in itemElements.withIndex()) {
                    val insItem = InsItem()
                    insItem.createTime = ts
                    insItem.updateTime = ts
                    // The index is the element's position among all matched elements, counted
                    // before empty URLs are dropped, so kept items can have gaps such as 0 and 2.
                    insItem.index = index
                    insItem.insUrl = insUrl
                    insItem.userName = insOwner.fullName
                    insItem.profileUrl = insOwner.profileUrl
                    insItem.itemUrl = item.attr(StringDecoder.decode("", ""))
                    // In this layout the thumbnail is the media URL itself.
                    insItem.thumbUrl = insItem.itemUrl
                    // Video detection is a substring test on the lowercased URL, using Locale.ROOT
                    // so the result does not depend on the device language.
                    insItem.isVideo = insItem.itemUrl.lowercase(Locale.ROOT).contains(StringDecoder.decode("", ""))
                    if (!captionElements.isEmpty()) {
                        insItem.content = captionElements[0].text()
                    }
                    // Elements without the URL attribute are skipped, but they still use up an
                    // index.
                    if (!TextUtils.isEmpty(insItem.itemUrl)) {
                        resList.add(insItem)
                    }
                }
            } else {
                // This second layout is tried only when no element of the first item class exists.
                val divElements = doc.getElementsByClass(StringDecoder.decode("", ""))
                if (!divElements.isEmpty()) {
                    val ts1 = System.currentTimeMillis()
                    for ((index, content) in divElements.withIndex()) {
                        val insItem = InsItem()
                        insItem.createTime = ts1
                        insItem.updateTime = ts1
                        insItem.index = index
                        insItem.insUrl = insUrl
                        insItem.userName = insOwner.fullName
                        insItem.profileUrl = insOwner.profileUrl
                        insItem.itemUrl = if (RegexUtils.isURL(content.attr(StringDecoder.decode("", "")))) {
                            content.attr(StringDecoder.decode("", ""))
                        } else {
                            content.attr(StringDecoder.decode("", ""))
                        }
                        insItem.isVideo = insItem.itemUrl.lowercase(Locale.ROOT).contains(StringDecoder.decode("", ""))
                        // Every image tag without the excluded class overwrites thumbUrl and
                        // content, so the last such image wins. With none, both keep whatever
                        // InsItem() set.
                        val imgList = content.getElementsByTag(StringDecoder.decode("", ""))
                        if (!imgList.isEmpty()) {
                            for (im in imgList) {
                                if (!im.hasClass(StringDecoder.decode("", ""))) {
                                    insItem.thumbUrl = im.attr(StringDecoder.decode("", ""))
                                    insItem.content = im.attr(StringDecoder.decode("", ""))
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(insItem.itemUrl)) {
                            resList.add(insItem)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // The trace is printed and the loop ends; the items already added are still returned.
            e.printStackTrace()
        }
        return resList
    }
}
