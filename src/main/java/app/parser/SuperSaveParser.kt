/*
 * Converts a JSON story response into InsItem records. Gson turns the text into Story, and each
 * entry of its result list gives one item. Every item gets the user's fields, the context URL, its
 * position as index and one timestamp shared by the whole call.
 */
package app.parser

import com.blankj.utilcode.util.GsonUtils
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.bean.savefrom.Story
import com.ellevan.saver.db.entity.InsItem

object SuperSaveParser {

    /**
     * 将 JSON 结果解析为资源条目；有视频版本时取第一个视频地址，否则取第一张图片
     */
    fun parseSuperSaveItems(
        jsonText: String,
        user: InsOwner,
        contextUrl: String
    ): List<InsItem> {
        val result = mutableListOf<InsItem>()
        try {
            val status = GsonUtils.fromJson(jsonText, Story::class.java)
            val passTime = System.currentTimeMillis()
            // A null or empty result list gives an empty return list.
            if (status.result != null && status.result.size > 0) {
                for (index in 0 until status.result.size) {
                    val item = InsItem().apply {
                        this.index = index
                        createTime = passTime
                        updateTime = passTime
                        this.insUrl = contextUrl
                        userId = user.id
                        userName = user.userName
                        profileUrl = user.profileUrl
                    }
                    val resultBean = status.result[index]
                    // A non-empty video_versions marks a video. For example, an entry with two
                    // video versions uses version 0 as the item URL and candidate 0 as the thumb.
                    // Otherwise candidate 0 serves as both.
                    if (resultBean.video_versions != null && resultBean.video_versions.size > 0) {
                        item.isVideo = true
                        // Needs image_versions2 with at least one candidate; if not, the exception
                        // ends the loop early.
                        item.thumbUrl = resultBean.image_versions2.candidates[0].url
                        item.itemUrl = resultBean.video_versions[0].url
                    } else {
                        item.isVideo = false
                        item.thumbUrl = resultBean.image_versions2.candidates[0].url
                        item.itemUrl = resultBean.image_versions2.candidates[0].url
                    }
                    // pk is copied for images and videos alike.
                    item.pk = resultBean.pk
                    result.add(item)
                }
            }
        } catch (e: Exception) {
        }
        // Returns the items added before any failure, because the exception is swallowed without
        // logging.
        return result
    }
}
