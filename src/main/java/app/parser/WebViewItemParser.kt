/*
 * Turns JSON taken from an Instagram page inside a WebView into InsItem records. There are two
 * independent entry points, and they share no state. parseNoItemsJson reads element 0 of a JSON
 * array with Gson and lists images before videos. parsePostJson reads a single post object and
 * returns either its carousel entries, or one video, or one image. Both give every item the same
 * timestamp, the page URL and strongParse 0, skip items with an empty item URL, and return
 * whatever they had collected if parsing throws.
 */
package app.parser

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.GsonUtils
import com.ellevan.saver.bean.instagram.WebViewNoItemsBean
import com.ellevan.saver.bean.instagram.WebViewPostBean
import com.ellevan.saver.db.entity.InsItem
import android.text.TextUtils

/**
 * WebView 模式下解析 Instagram 页面 JSON 数据
 */
object WebViewItemParser {

    /**
     * 解析 JSON 数组（多于一个元素时取第一个元素作为 WebViewNoItemsBean），图片在前、视频在后
     */
    fun parseNoItemsJson(json: String, insUrl: String): List<InsItem> {
        val insItem: MutableList<InsItem> = ArrayList<InsItem>()
        try {
            val array = JSON.parseArray(json)
            // The array needs at least two elements. An empty or one-element array gives an empty
            // list, even though only element 0 is ever read.
            if (array.size > 1) {
                val bean = GsonUtils.fromJson(array.get(0).toString(), WebViewNoItemsBean::class.java)
                // This is read once, so every item from this call gets identical create and update
                // times.
                val currentTimeMillis = System.currentTimeMillis()
                if (bean.getImage() != null && !bean.getImage().isEmpty()) {
                    for (index in bean.getImage().indices) {
                        val imageBean = bean.getImage().get(index)
                        val item = InsItem()
                        item.createTime = currentTimeMillis
                        item.updateTime = currentTimeMillis
                        item.insUrl = insUrl
                        item.strongParse = 0
                        // An image's index is its position in the image list, so a skipped
                        // empty-URL image leaves a gap. For example, images [a, "", c] keep
                        // indexes 0 and 2.
                        item.index = index
                        item.userName = bean.getAuthor().getAlternateName()
                        item.profileUrl = bean.getAuthor().getUrl()
                        item.itemUrl = imageBean.getUrl()
                        item.isVideo = false
                        item.thumbUrl = imageBean.getUrl()
                        if (!TextUtils.isEmpty(item.itemUrl)) {
                            insItem.add(item)
                        }
                    }
                }
                if (bean.getVideo() != null && !bean.getVideo().isEmpty()) {
                    for (index in bean.getVideo().indices) {
                        val videoBean = bean.getVideo().get(index)
                        val item = InsItem()
                        item.createTime = currentTimeMillis
                        item.updateTime = currentTimeMillis
                        item.insUrl = insUrl
                        item.strongParse = 0
                        // Videos continue from the current list size instead of using their own
                        // position. After two kept images the first video gets index 2, and a
                        // skipped video does not use up a number.
                        item.index = insItem.size
                        item.userName = bean.getAuthor().getAlternateName()
                        item.profileUrl = bean.getAuthor().getUrl()
                        // A video takes its item URL from the content URL and its thumbnail from a
                        // separate thumbnail URL. Images reuse one URL for both.
                        item.itemUrl = videoBean.getContentUrl()
                        item.isVideo = true
                        item.thumbUrl = videoBean.getThumbnailUrl()
                        if (!TextUtils.isEmpty(item.itemUrl)) {
                            insItem.add(item)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed, whether a malformed array or a missing author. Items
            // already added are still returned.
            e.printStackTrace()
        }
        return insItem
    }

    /**
     * 解析帖子 JSON（WebViewPostBean）：优先轮播，其次视频，最后图片
     */
    fun parsePostJson(json: String, insUrl: String): List<InsItem> {
        val insItem: MutableList<InsItem> = ArrayList<InsItem>()
        try {
            val bean = GsonUtils.fromJson(json, WebViewPostBean::class.java)
            val currentTimeMillis = System.currentTimeMillis()
            // A carousel wins over everything else. When one is present, the post's top-level
            // video and image fields are ignored and the method returns after the loop.
            if (bean.carousel_media != null && !bean.carousel_media.isEmpty()) {
                var index = 0
                for (carouselBean in bean.carousel_media) {
                    val item = InsItem()
                    item.createTime = currentTimeMillis
                    item.updateTime = currentTimeMillis
                    item.insUrl = insUrl
                    item.strongParse = 0
                    // The counter advances for every carousel entry, including ones dropped later
                    // for an empty URL, so kept entries can have gaps in their indexes.
                    item.index = index++
                    item.userName = bean.user.username
                    item.profileUrl = bean.user.profile_pic_url
                    item.pk = bean.pk
                    item.userId = bean.user.pk
                    // Each entry prefers its first video version and falls back to its first image
                    // candidate. If it has neither, nothing is assigned to itemUrl here.
                    if (carouselBean.video_versions != null && !carouselBean.video_versions.isEmpty()) {
                        item.itemUrl = carouselBean.video_versions.get(0).url
                        item.isVideo = true
                    } else if (carouselBean.image_versions2 != null && carouselBean.image_versions2.candidates != null && !carouselBean.image_versions2.candidates.isEmpty()) {
                        item.itemUrl = carouselBean.image_versions2.candidates.get(0).url
                        item.isVideo = false
                    }
                    // The thumbnail is always the first image candidate, even for a video entry.
                    if (carouselBean.image_versions2 != null && carouselBean.image_versions2.candidates != null && !carouselBean.image_versions2.candidates.isEmpty()) {
                        item.thumbUrl = carouselBean.image_versions2.candidates.get(0).url
                    }
                    // The post's caption is copied onto every carousel entry.
                    if (bean.caption != null && !TextUtils.isEmpty(bean.caption.text)) {
                        item.content = bean.caption.text
                    }
                    if (!TextUtils.isEmpty(item.itemUrl)) {
                        insItem.add(item)
                    }
                }
                return insItem
            }
            // The video and image branches share this counter, but at most one of them runs, so
            // the single item always gets index 0.
            var index = 0
            if (bean.video_versions != null && !bean.video_versions.isEmpty()) {
                val item = InsItem()
                item.createTime = currentTimeMillis
                item.updateTime = currentTimeMillis
                item.insUrl = insUrl
                item.strongParse = 0
                item.index = index++
                item.userName = bean.user.username
                item.profileUrl = bean.user.profile_pic_url
                item.pk = bean.pk
                item.userId = bean.user.pk
                item.itemUrl = bean.video_versions.get(0).url
                item.isVideo = true
                if (bean.image_versions2 != null && bean.image_versions2.candidates != null && !bean.image_versions2.candidates.isEmpty()) {
                    item.thumbUrl = bean.image_versions2.candidates.get(0).url
                }
                if (bean.caption != null && !TextUtils.isEmpty(bean.caption.text)) {
                    item.content = bean.caption.text
                }
                if (!TextUtils.isEmpty(item.itemUrl)) {
                    insItem.add(item)
                }
                // This returns even when the video item was not added, so the image branch is not
                // reached for a post that has video versions.
                return insItem
            }
            if (bean.image_versions2 != null && bean.image_versions2.candidates != null && !bean.image_versions2.candidates.isEmpty()) {
                val item = InsItem()
                item.createTime = currentTimeMillis
                item.updateTime = currentTimeMillis
                item.insUrl = insUrl
                item.strongParse = 0
                item.index = index++
                item.userName = bean.user.username
                item.profileUrl = bean.user.profile_pic_url
                item.pk = bean.pk
                item.userId = bean.user.pk
                item.itemUrl = bean.image_versions2.candidates.get(0).url
                item.isVideo = false
                // For a single image, the item URL and the thumbnail are the same first candidate.
                item.thumbUrl = bean.image_versions2.candidates.get(0).url
                if (bean.caption != null && !TextUtils.isEmpty(bean.caption.text)) {
                    item.content = bean.caption.text
                }
                if (!TextUtils.isEmpty(item.itemUrl)) {
                    insItem.add(item)
                }
            }
        } catch (e: Exception) {
            // As above, the exception is only printed, and an empty list or the partial result is
            // returned.
            e.printStackTrace()
        }
        return insItem
    }
}
