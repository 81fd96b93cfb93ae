/*
 * Turns fetched HTML into InsItem records with Jsoup. The two list parsers pick elements by a
 * decoded class name. Under each element they look two levels down, skipping text nodes. A
 * grandchild whose decoded attribute contains a decoded marker becomes an image item, with one URL
 * used as both thumb and item. A grandchild with a decoded node name becomes a video item: its
 * thumb comes from its own attribute, and its item URL from its first child with a second decoded
 * node name. Every method catches any exception, prints it, and returns what it had built so far.
 */
package app.parser

import app.strings.StringDecoder
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import org.jsoup.Jsoup
import org.jsoup.nodes.TextNode

/**
 * Stateless object, so its methods share no fields and can be called in any order.
 */
object InsHtmlParser {

    /**
     * 从帖子 HTML 中提取资源条目，条目带上 owner 信息与 shortCode
     */
    fun parsePostItems(
        html: String,
        owner: InsOwner,
        contextUrl: String,
        shortCode: String
    ): List<InsItem> {
        // Filled as matches are found and returned even if parsing throws partway, so a caller may
        // get a partial list.
        val result = mutableListOf<InsItem>()
        try {
            val doc = Jsoup.parse(html)
            // Every element with the decoded class name counts as one post entry; none found gives
            // an empty list.
            val postNodes = doc.getElementsByClass(StringDecoder.decode("", ""))
            // Read once, so every item from this call has the same create and update time.
            val passTime = System.currentTimeMillis()
            for (index in 0 until postNodes.size) {
                val node = postNodes[index]
                // Owner fields and shortCode are set before any URL is found. If no grandchild
                // matches, the item is dropped but its index slot is still used: three elements
                // with the middle one unmatched give indices 0 and 2.
                val insItem = InsItem().apply {
                    userId = owner.id
                    userName = owner.userName
                    profileUrl = owner.profileUrl
                    this.index = index
                    createTime = passTime
                    updateTime = passTime
                    this.shortCode = shortCode
                }
                // 提取 thumbUrl 和 itemUrl
                val childCount1 = node.childNodes().size
                for (childAt in 0 until childCount1) {
                    val childNodes = node.childNode(childAt)
                    // 跳过文本节点
                    if (childNodes is TextNode) continue
                    // 遍历容器内的子节点
                    if (childNodes.attr(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) continue

                    val childCount2 = childNodes.childNodes().size
                    for (yIndex in 0 until childCount2) {
                        val yKid = childNodes.childNode(yIndex)
                        // 跳过文本节点
                        if (yKid is TextNode) continue
                        // Jsoup attr gives an empty string for a missing attribute, so no null
                        // check is needed before contains.
                        val yKidAttr = yKid.attr(StringDecoder.decode("", ""))
                        // The image test runs before the video test, so a grandchild that passes
                        // both becomes an image item.
                        if (yKidAttr.contains(StringDecoder.decode("", ""))) {
                            // 图片：缩略图与资源地址相同
                            insItem.isVideo = false
                            val imageUrl = yKid.attr(StringDecoder.decode("", ""))
                            insItem.itemUrl = imageUrl
                            insItem.thumbUrl = imageUrl
                            insItem.insUrl = contextUrl
                            result.add(insItem)
                            // This break stops scanning this child's grandchildren after the first
                            // media match.
                            break
                        }
                        if (yKid.nodeName() == StringDecoder.decode("", "")) {
                            // 视频：资源地址取自子节点，找不到时为空
                            insItem.isVideo = true
                            val thumbUrl = yKid.attr(StringDecoder.decode("", ""))
                            // Stays empty when no child has the decoded node name, so a video item
                            // can be stored with an empty item URL.
                            var itemUrl = ""
                            val yKidChildCount = yKid.childNodes().size
                            for (yKidIndex in 0 until yKidChildCount) {
                                val yKidChild = yKid.childNode(yKidIndex)
                                if (yKidChild is TextNode) continue

                                if (yKidChild.nodeName() == StringDecoder.decode("", "")) {
                                    itemUrl = yKidChild.attr(StringDecoder.decode("", ""))
                                    break
                                }
                            }
                            insItem.itemUrl = itemUrl
                            insItem.thumbUrl = thumbUrl
                            insItem.insUrl = contextUrl
                            result.add(insItem)
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 在指定 id 的元素下查找匹配的子元素并返回其属性值，找不到时返回空串
     */
    fun extractValueById(html: String): String {
        // Stays empty when the id is missing, when nothing matches, or when parsing throws.
        var result = ""
        try {
            val doc = Jsoup.parse(html)
            val element = doc.getElementById(StringDecoder.decode("", ""))
            if (element != null) {
                // allElements holds the element itself and all its descendants in document order,
                // so the first match in that order wins.
                for (elementIndex in 0 until element.allElements.size) {
                    val child = element.allElements[elementIndex]
                    if (child.tagName() == StringDecoder.decode("", "")) {
                        // Both the tag name and the exact value of a decoded attribute must match
                        // before another attribute is read as the result.
                        if (child.attr(StringDecoder.decode("", "")) == StringDecoder.decode("", "")) {
                            result = child.attr(StringDecoder.decode("", ""))
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 从主页 HTML 中解析资源列表；owner 为空时标记为需要强解析
     */
    fun parseOwnerItems(
        html: String,
        contextUrl: String,
        owner: InsOwner?
    ): List<InsItem> {
        // Same scan as parsePostItems, but owner data is applied per matched item and may be
        // absent.
        val result = mutableListOf<InsItem>()
        try {
            val doc = Jsoup.parse(html)
            val elements = doc.getElementsByClass(StringDecoder.decode("", ""))
            val passTime = System.currentTimeMillis()
            for (index in 0 until elements.size) {
                val element = elements[index]
                // Only index and timestamps are set here; owner fields are copied in later, once a
                // media match is found.
                val insItem = InsItem().apply {
                    this.index = index
                    createTime = passTime
                    updateTime = passTime
                }
                // 提取 thumbUrl 和 itemUrl
                val childCount1 = element.childNodes().size
                for (childAt in 0 until childCount1) {
                    val childNodes = element.childNode(childAt)
                    // 跳过文本节点
                    if (childNodes is TextNode) continue
                    // 遍历容器内的子节点
                    if (childNodes.attr(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) continue

                    val childCount2 = childNodes.childNodes().size
                    for (yIndex in 0 until childCount2) {
                        val yKid = childNodes.childNode(yIndex)
                        // 跳过文本节点
                        if (yKid is TextNode) continue
                        val yKidAttr = yKid.attr(StringDecoder.decode("", ""))
                        if (yKidAttr.contains(StringDecoder.decode("", ""))) {
                            // 图片：缩略图与资源地址相同
                            insItem.isVideo = false
                            val imageUrl = yKid.attr(StringDecoder.decode("", ""))
                            insItem.itemUrl = imageUrl
                            insItem.thumbUrl = imageUrl
                            insItem.insUrl = contextUrl
                            // Only non-empty owner fields overwrite the item, so missing ones keep
                            // the InsItem defaults; fullName is stored in content.
                            if (owner != null) {
                                if (!owner.id.isNullOrEmpty()) insItem.userId = owner.id
                                if (!owner.userName.isNullOrEmpty()) insItem.userName = owner.userName
                                if (!owner.profileUrl.isNullOrEmpty()) insItem.profileUrl = owner.profileUrl
                                if (!owner.fullName.isNullOrEmpty()) insItem.content = owner.fullName
                            } else {
                                // With no owner, the user fields keep their defaults and
                                // strongParse is set to 1 to flag the item.
                                insItem.strongParse = 1
                            }
                            result.add(insItem)
                            break
                        }
                        if (yKid.nodeName() == StringDecoder.decode("", "")) {
                            // 视频：资源地址取自子节点，找不到时为空
                            insItem.isVideo = true
                            val thumbUrl = yKid.attr(StringDecoder.decode("", ""))
                            var itemUrl = ""
                            val yKidChildCount = yKid.childNodes().size
                            for (yKidIndex in 0 until yKidChildCount) {
                                val yKidChild = yKid.childNode(yKidIndex)
                                if (yKidChild is TextNode) continue

                                if (yKidChild.nodeName() == StringDecoder.decode("", "")) {
                                    itemUrl = yKidChild.attr(StringDecoder.decode("", ""))
                                    break
                                }
                            }
                            insItem.itemUrl = itemUrl
                            insItem.thumbUrl = thumbUrl
                            insItem.insUrl = contextUrl
                            // Owner handling is the same as in the image branch, so image and
                            // video items carry the same user data.
                            if (owner != null) {
                                if (!owner.id.isNullOrEmpty()) insItem.userId = owner.id
                                if (!owner.userName.isNullOrEmpty()) insItem.userName = owner.userName
                                if (!owner.profileUrl.isNullOrEmpty()) insItem.profileUrl = owner.profileUrl
                                if (!owner.fullName.isNullOrEmpty()) insItem.content = owner.fullName
                            } else {
                                insItem.strongParse = 1
                            }
                            result.add(insItem)
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Printing the trace is the only error signal; callers just see a shorter or empty
            // list.
            e.printStackTrace()
        }
        return result
    }

}
