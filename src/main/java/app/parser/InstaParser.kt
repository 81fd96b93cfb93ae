/*
 * Turns Instagram page HTML and JSON responses into the app's InsOwner and InsItem records for
 * saving media. parseOwner and parseHtmlItems read a Jsoup document by class and tag names from
 * StringDecoder, while the other four parsers turn JSON into bean types with GsonUtils and walk
 * their nested media fields. Every parser builds its result step by step inside one try block and
 * prints any exception, so callers get partly filled or empty results instead of exceptions. The
 * methods share no state, and each call stamps its items with the current time.
 */
package app.parser

import android.text.TextUtils

import com.blankj.utilcode.util.GsonUtils
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.bean.instagram.EmbedBean
import com.ellevan.saver.bean.instagram.EmbedContext
import com.ellevan.saver.bean.instagram.InstaHighlightBean
import com.ellevan.saver.bean.instagram.InstaInfoBean
import com.ellevan.saver.db.entity.InsItem

import java.util.Locale

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode

import app.strings.StringDecoder

/**
 * Stateless singleton, so its methods can be called from any thread and in any order.
 */
object InstaParser {

    /**
     * Builds the owner from an HTML page: the id from an attribute of the first element with one
     * class, the profile URL and user name from the first image found under an author block, and
     * caption text from a third class.
     */
    fun parseOwner(html: String): InsOwner {
        // All five fields start empty, so a page that fails part way still gives back an owner
        // with the fields read so far and empty strings for the rest.
        val insOwner = InsOwner("", "", "", "", "")
        try {
            val document = Jsoup.parse(html)
            // get(0) throws when no element has this class; the outer catch then returns the owner
            // with every field still empty.
            val id = document.getElementsByClass(StringDecoder.decode("", "")
            ).get(0).attr(StringDecoder.decode("", ""))
            insOwner.id = id
            val authorBlock = document.getElementsByClass(StringDecoder.decode("", "")).get(0)
            // Children are walked in document order and the loop breaks at the first child holding
            // an image, so later images under the same block are ignored.
            for (i in 0 until authorBlock.children().size) {
                if ((authorBlock.child(i) as Any) is TextNode) {
                    continue
                }
                val images = authorBlock.child(i).getElementsByTag(StringDecoder.decode("", ""))
                if (images.isNotEmpty()) {
                    // Profile URL and user name both come from attributes of that same first image
                    // element.
                    insOwner.profileUrl = images[0].attr(StringDecoder.decode("", ""))
                    insOwner.userName = images[0].attr(StringDecoder.decode("", ""))
                    break
                }
            }
            // Only the first matching caption element is read; when none exists fullName stays
            // empty.
            val captionElements = document.getElementsByClass(StringDecoder.decode("", ""))
            if (captionElements.isNotEmpty()) {
                val sb = StringBuilder()
                // Caption is rebuilt from direct child nodes: non-empty text nodes are appended as
                // they are, one tag name becomes a newline, and another tag adds the text of its
                // first child. For example, children "Hi", that newline tag, then "there" give
                // "Hi\nthere".
                for (i in 0 until captionElements[0].childNodes().size) {
                    val node = captionElements.get(0).childNode(i)
                    if (node is TextNode && !TextUtils.isEmpty((node).text())) {
                        val text = (node).text()
                        sb.append(text)
                    } else if (node is Element) {
                        if ((node).tagName().equals(StringDecoder.decode("", ""))) {
                            sb.append("\n")
                        } else if ((node).tagName().equals(StringDecoder.decode("", ""))) {
                            // childNode(0) throws on an element with no children; this inner catch
                            // skips just that node so the rest of the caption is still collected.
                            try {
                                val textNode = (node).childNode(0)
                                if (textNode is TextNode && !TextUtils.isEmpty(textNode.text())) {
                                    sb.append(textNode.text())
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                val caption = sb.toString()
                // The rebuilt caption text is stored in fullName.
                insOwner.fullName = caption
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return insOwner
    }

    /**
     * Returns a list holding at most one InsItem built from a post page, or an empty list when a
     * required element is missing or the video check below fails.
     */
    fun parseHtmlItems(html: String, url: String): MutableList<InsItem> {
        val items = ArrayList<InsItem>()
        try {
            val document = Jsoup.parse(html)
            val item = InsItem()
            // Throws when the media element is absent; the outer catch returns the list still
            // empty because the item is added only at the end.
            val mediaElement = document.getElementsByClass(StringDecoder.decode("", "")).get(0)
            val id = mediaElement.attr(StringDecoder.decode("", ""))
            item.userId = id
            // Video detection is a substring match on a lowercased attribute value; Locale.ROOT
            // keeps the lowercasing the same on every device locale.
            item.isVideo = mediaElement.attr(StringDecoder.decode("", "")).lowercase(Locale.ROOT).contains(StringDecoder.decode("", ""))
            val authorBlock = document.getElementsByClass(StringDecoder.decode("", "")).get(0)
            for (i in 0 until authorBlock.children().size) {
                if ((authorBlock.child(i) as Any) is TextNode) {
                    continue
                }

                val images = authorBlock.child(i).getElementsByTag(StringDecoder.decode("", ""))
                if (images.isNotEmpty()) {
                    item.profileUrl = images[0].attr(StringDecoder.decode("", ""))
                    item.userName = images[0].attr(StringDecoder.decode("", ""))
                    break
                }
            }
            val coverElements = document.getElementsByClass(StringDecoder.decode("", ""))
            // The first cover element supplies both the thumbnail and the item URL read below.
            val element = coverElements.get(0)
            item.thumbUrl = element.attr(StringDecoder.decode("", ""))
            // Creation and update times share one timestamp taken at parse time.
            item.createTime = System.currentTimeMillis()
            item.updateTime = item.createTime
            if (item.thumbUrl.contains(StringDecoder.decode("", ""))) {
                // Keeps only the text before the first separator. For a value of the form prefix,
                // separator, rest, only prefix remains, and without the separator the value is
                // left unchanged.
                item.thumbUrl = item.thumbUrl.split(StringDecoder.decode("", ""))[0]
            }
            item.itemUrl = element.attr(StringDecoder.decode("", ""))
            if (item.itemUrl.contains(StringDecoder.decode("", ""))) {
                item.itemUrl = item.itemUrl.split(StringDecoder.decode("", ""))[0]
            }
            // The caller's url is kept as the source link, not any URL read from the page.
            item.insUrl = url
            val captionElements = document.getElementsByClass(StringDecoder.decode("", ""))
            if (captionElements.isNotEmpty()) {
                val sb = StringBuilder()
                // Same caption rebuild as in parseOwner, stored here in content.
                for (i in 0 until captionElements[0].childNodes().size) {
                    val node = captionElements.get(0).childNode(i)
                    if (node is TextNode && !TextUtils.isEmpty((node).text())) {
                        val text = (node).text()
                        sb.append(text)
                    } else if (node is Element) {
                        if ((node).tagName().equals(StringDecoder.decode("", ""))) {
                            sb.append("\n")
                        } else if ((node).tagName().equals(StringDecoder.decode("", ""))) {
                            try {
                                val textNode = (node).childNode(0)
                                if (textNode is TextNode && !TextUtils.isEmpty(textNode.text())) {
                                    sb.append(textNode.text())
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                val caption = sb.toString()
                item.content = caption
            }
            // A video whose item URL lacks the expected substring is dropped, so the caller gets
            // an empty list instead of an item.
            if (item.isVideo && !item.itemUrl.lowercase(Locale.ROOT).contains(StringDecoder.decode("", ""))) {
                return items
            }
            items.add(item)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }

    /**
     * Builds items from an embed JSON response. A video post with a non-empty video_url gives one
     * item; otherwise each sidecar child becomes an item, and a post with neither gives an empty
     * list.
     */
    fun parseEmbedItems(json: String, embedUrl: String): MutableList<InsItem> {
        val items = ArrayList<InsItem>()
        try {
            val result: EmbedBean = GsonUtils.fromJson(json, EmbedBean::class.java)
            // If shortcode_media is missing after parsing, this access throws and the catch
            // returns the empty list.
            val owner = result.shortcode_media.owner
            // A post marked as video but with an empty video_url falls through to the sidecar
            // branch.
            if (result.shortcode_media.is_video && !TextUtils.isEmpty(result.shortcode_media.video_url)) {
                val item = InsItem()
                item.userId = owner.id
                item.userName = owner.username
                item.profileUrl = owner.profile_pic_url
                item.index = 0
                item.pk = result.shortcode_media.id
                item.createTime = System.currentTimeMillis()
                item.updateTime = item.createTime
                item.isVideo = true
                item.thumbUrl = result.shortcode_media.display_url
                item.itemUrl = result.shortcode_media.video_url
                item.insUrl = embedUrl
                // Caption is the text of the first caption edge, or an empty string when any link
                // in that chain is null or there are no edges.
                item.content = result.shortcode_media.edge_media_to_caption?.edges?.firstOrNull()?.node?.text ?: ""
                items.add(item)
            } else {
                if (result.shortcode_media.edge_sidecar_to_children != null && result.shortcode_media.edge_sidecar_to_children.edges.isNotEmpty()) {
                    for (i in 0 until result.shortcode_media.edge_sidecar_to_children.edges.size) {
                        val dto = result.shortcode_media.edge_sidecar_to_children.edges[i]
                        val item = InsItem()
                        item.userId = owner.id
                        item.userName = owner.username
                        item.profileUrl = owner.profile_pic_url
                        // index records the child's position in the sidecar, while pk repeats the
                        // parent post id on every child.
                        item.index = i
                        item.pk = result.shortcode_media.id
                        item.createTime = System.currentTimeMillis()
                        item.updateTime = item.createTime
                        // Video children take video_url as the download and display_url as the
                        // thumbnail; image children use display_url for both.
                        if (dto.node.is_video) {
                            item.isVideo = true
                            item.thumbUrl = dto.node.display_url
                            item.itemUrl = dto.node.video_url
                        } else {
                            item.isVideo = false
                            item.thumbUrl = dto.node.display_url
                            item.itemUrl = dto.node.display_url
                        }
                        item.insUrl = embedUrl
                        item.content = result.shortcode_media.edge_media_to_caption?.edges?.firstOrNull()?.node?.text ?: ""
                        items.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception part way through the sidecar loop keeps the items already added and
            // returns them.
            e.printStackTrace()
        }
        return items
    }

    /**
     * Builds items from a highlight reel response, reading only the first entry of reels_media.
     */
    fun parseHighlightItems(json: String, highlightUrl: String): MutableList<InsItem> {
        val items = ArrayList<InsItem>()
        try {
            val result: InstaHighlightBean = GsonUtils.fromJson(json, InstaHighlightBean::class.java)
            // Any missing or empty level returns an empty list before the loop can index into it.
            if (result.reels_media == null || result.reels_media.size <= 0 || result.reels_media[0].items == null || result.reels_media[0].items.size <= 0) {
                return items
            }
            for (i in 0 until result.reels_media[0].items.size) {
                val insItem: InstaHighlightBean.ItemsBean = result.reels_media[0].items[i]
                val item = InsItem()
                // Owner fields come from the reel's user and are the same on every item.
                item.userId = result.reels_media[0].user.pk
                item.userName = result.reels_media[0].user.username
                item.profileUrl = result.reels_media[0].user.profile_pic_url
                // index stays 0 for every entry; each item is told apart by its own pk.
                item.index = 0
                item.pk = insItem.pk
                item.createTime = System.currentTimeMillis()
                item.updateTime = item.createTime
                item.insUrl = highlightUrl
                // An entry counts as a video only when video_versions has at least one element.
                // The first video version and the first image candidate are used.
                if (insItem.video_versions != null && insItem.video_versions.size > 0) {
                    item.isVideo = true
                    // candidates[0] throws when the list is empty, and the outer catch then
                    // returns only the items built before that entry.
                    item.thumbUrl = insItem.image_versions2.candidates[0].url
                    item.itemUrl = insItem.video_versions[0].url
                } else {
                    item.isVideo = false
                    item.thumbUrl = insItem.image_versions2.candidates[0].url
                    item.itemUrl = insItem.image_versions2.candidates[0].url
                }
                items.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }

    /**
     * Builds items from GraphQL embed context JSON. Sidecar children come first and end the
     * method; otherwise one video item or one image item is made from the post itself.
     */
    fun parseGqlItems(json: String, embedUrl: String): MutableList<InsItem> {
        val items = ArrayList<InsItem>()
        try {
            val result: EmbedContext = GsonUtils.fromJson(json, EmbedContext::class.java)
            // Without gql_data or its shortcode_media there is nothing to read, so the empty list
            // is returned.
            if (result.gql_data == null || result.gql_data.shortcode_media == null) {
                return items
            }
            // InsOwner serves as a holder for owner fields and the caption; its empty defaults are
            // what items receive when owner or caption data are absent.
            val owner = InsOwner("", "", "", "", "")

            //头像
            if (result.gql_data.shortcode_media.owner != null) {
                owner.id = result.gql_data.shortcode_media.owner.id
                owner.userName = result.gql_data.shortcode_media.owner.username
                owner.profileUrl = result.gql_data.shortcode_media.owner.profile_pic_url
            }
            //文字或表情
            if (result.gql_data.shortcode_media.edge_media_to_caption != null &&
                result.gql_data.shortcode_media.edge_media_to_caption.edges != null &&
                result.gql_data.shortcode_media.edge_media_to_caption.edges.isNotEmpty() &&
                result.gql_data.shortcode_media.edge_media_to_caption.edges[0]
                    ?.node != null
            ) {
                // fullName holds the caption text, later copied into each item's content.
                owner.fullName = result.gql_data.shortcode_media.edge_media_to_caption.edges[0].node.text
            }

            // When the post has sidecar children, the early return after the loop means the post's
            // own video or image is never added.
            if (result.gql_data.shortcode_media.edge_sidecar_to_children != null &&
                result.gql_data.shortcode_media.edge_sidecar_to_children.edges != null &&
                result.gql_data.shortcode_media.edge_sidecar_to_children.edges.isNotEmpty()
            ) {
                for (i in 0 until result.gql_data.shortcode_media.edge_sidecar_to_children.edges.size) {
                    val dto = result.gql_data.shortcode_media.edge_sidecar_to_children.edges[i]
                    // Null entries are skipped but i still counts the original position, so
                    // indexes can have gaps: edges [a, null, b] give indexes 0 and 2.
                    if (dto?.node == null) {
                        continue
                    }
                    val item = InsItem()
                    item.userId = owner.id
                    item.userName = owner.userName
                    item.profileUrl = owner.profileUrl
                    item.index = i
                    // Unlike parseEmbedItems, pk here is the child's own id, while shortCode below
                    // comes from the parent post.
                    item.pk = dto.node.id
                    item.createTime = System.currentTimeMillis()
                    item.updateTime = item.createTime
                    if (dto.node.is_video) {
                        item.isVideo = true
                        item.itemUrl = dto.node.video_url
                        item.thumbUrl = dto.node.display_url
                    } else {
                        item.isVideo = false
                        item.itemUrl = dto.node.display_url
                        item.thumbUrl = dto.node.display_url
                    }
                    item.shortCode = result.gql_data.shortcode_media.shortcode
                    item.insUrl = embedUrl
                    item.content = owner.fullName
                    items.add(item)
                }
                return items
            }
            // A video needs a non-empty video_url; otherwise a non-empty display_url gives an
            // image item, and with both empty the list stays empty.
            if (result.gql_data.shortcode_media.is_video && !TextUtils.isEmpty(result.gql_data.shortcode_media.video_url)) {
                val item = InsItem()
                item.userId = owner.id
                item.userName = owner.userName
                item.profileUrl = owner.profileUrl
                item.index = 0
                item.pk = result.gql_data.shortcode_media.id
                item.createTime = System.currentTimeMillis()
                item.updateTime = item.createTime
                item.isVideo = true
                item.itemUrl = result.gql_data.shortcode_media.video_url
                item.thumbUrl = result.gql_data.shortcode_media.display_url
                item.shortCode = result.gql_data.shortcode_media.shortcode
                item.insUrl = embedUrl
                item.content = owner.fullName
                items.add(item)
            } else if (!TextUtils.isEmpty(result.gql_data.shortcode_media.display_url)) {
                val item = InsItem()
                item.userId = owner.id
                item.userName = owner.userName
                item.profileUrl = owner.profileUrl
                item.index = 0
                item.pk = result.gql_data.shortcode_media.id
                item.createTime = System.currentTimeMillis()
                item.updateTime = item.createTime
                item.isVideo = false
                item.itemUrl = result.gql_data.shortcode_media.display_url
                item.thumbUrl = result.gql_data.shortcode_media.display_url
                item.shortCode = result.gql_data.shortcode_media.shortcode
                item.insUrl = embedUrl
                item.content = owner.fullName
                items.add(item)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return items
    }

    /**
     * Builds items from a media info response, reading only the first element of items.
     */
    fun parseInfoItems(json: String, embedUrl: String): MutableList<InsItem> {
        val items = ArrayList<InsItem>()
        try {
            val result: InstaInfoBean = GsonUtils.fromJson(json, InstaInfoBean::class.java)
            if (result.items == null || result.items.size <= 0) {
                return items
            }
            // The first item's user supplies the owner fields for every item produced.
            val user = result.items[0].user
            //main mp4 图片
            if (result.items[0].video_versions != null && result.items[0].video_versions.size > 0) {
                val item = InsItem()
                item.userId = user.pk
                item.userName = user.username
                item.profileUrl = user.profile_pic_url
                item.index = 0
                item.pk = result.items[0].pk
                item.createTime = System.currentTimeMillis()
                item.updateTime = item.createTime
                item.isVideo = true
                item.thumbUrl = result.items[0].image_versions2.candidates[0].url
                item.itemUrl = result.items[0].video_versions[0].url
                item.insUrl = embedUrl
                item.content = result.items[0].caption?.text ?: ""
                items.add(item)
            }  //main jpg
            else if (result.items[0].video_versions == null &&
                result.items[0].image_versions2 != null &&
                result.items[0].image_versions2.candidates != null
            ) {
                val item = InsItem()
                item.userId = user.pk
                item.userName = user.username
                item.profileUrl = user.profile_pic_url
                item.index = 0
                item.pk = result.items[0].pk
                item.createTime = System.currentTimeMillis()
                item.updateTime = item.createTime
                item.isVideo = false
                item.thumbUrl = result.items[0].image_versions2.candidates[0].url
                item.itemUrl = result.items[0].image_versions2.candidates[0].url
                item.insUrl = embedUrl
                item.content = result.items[0].caption?.text ?: ""
                items.add(item)
            } else if (result.items[0].carousel_media != null && result.items[0].carousel_media.size > 0) {
                for (i in 0 until result.items[0].carousel_media.size) {
                    val media: InstaInfoBean.ItemsBean.CarouselMediaBean = result.items[0].carousel_media[i]
                    val item = InsItem()
                    item.userId = user.pk
                    item.userName = user.username
                    item.profileUrl = user.profile_pic_url
                    // Every carousel item gets index 0 and its own media pk; content repeats the
                    // parent caption.
                    item.index = 0
                    item.pk = media.pk
                    item.createTime = System.currentTimeMillis()
                    item.updateTime = item.createTime
                    // As in the highlight parser, a non-empty video_versions marks a video, and
                    // its first entry and the first image candidate are used.
                    if (media.video_versions != null && media.video_versions.size > 0) {
                        item.isVideo = true
                        item.thumbUrl = media.image_versions2.candidates[0].url
                        item.itemUrl = media.video_versions[0].url
                    } else {
                        item.isVideo = false
                        item.thumbUrl = media.image_versions2.candidates[0].url
                        item.itemUrl = media.image_versions2.candidates[0].url
                    }
                    item.insUrl = embedUrl
                    item.content = result.items[0].caption?.text ?: ""
                    items.add(item)
                }
            }
        } catch (e: Exception) {
            // Exceptions are printed, and any carousel items added before the failure are still
            // returned.
            e.printStackTrace()
        }
        return items
    }
}
