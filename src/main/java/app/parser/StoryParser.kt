/*
 * Turns a JSON story response into InsItem rows for one owner and insUrl. Each result entry
 * becomes an item that carries the owner data, its list position and one shared timestamp. Any
 * parsing error stops the loop and keeps the items built so far.
 */
package app.parser

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.bean.savefrom.Story
import com.ellevan.saver.db.entity.InsItem

object StoryParser {

    fun parseStories(json: String, owner: InsOwner, insUrl: String): MutableList<InsItem> {
        val stories = mutableListOf<InsItem>()
        try {
            // The anonymous TypeToken gives Gson the full target type.
            val story = GsonUtils.fromJson<Story>(json, object : TypeToken<Story>() {}.type)
            if (story.result.size > 0) {
                // One timestamp for the whole batch keeps these items together when ordered by
                // createTime.
                val now = System.currentTimeMillis()
                story.result.forEachIndexed { index, resultBean ->
                    val item = InsItem()
                    item.userId = owner.id
                    item.userName = owner.userName
                    item.profileUrl = owner.profileUrl
                    // The DAO's min(index) queries take the item at index 0 as the post's
                    // representative.
                    item.index = index
                    item.pk = resultBean.pk
                    if (resultBean.video_versions != null) {
                        item.isVideo = true
                        // The last candidate is the thumbnail. With three candidates, index 2 is
                        // used. An empty list throws and ends parsing.
                        item.thumbUrl = resultBean.image_versions2.candidates[resultBean.image_versions2.candidates.size - 1].url
                        item.itemUrl = resultBean.video_versions[0].url
                    } else {
                        item.isVideo = false
                        item.thumbUrl = resultBean.image_versions2.candidates[resultBean.image_versions2.candidates.size - 1].url
                        // Photos use their first candidate as the item URL.
                        item.itemUrl = resultBean.image_versions2.candidates[0].url
                    }
                    item.insUrl = insUrl
                    item.createTime = now
                    item.updateTime = now
                    stories.add(item)
                }
            }
        } catch (e: Exception) {
            // Unparsable or incomplete data yields the items collected so far
        }
        return stories
    }

}
