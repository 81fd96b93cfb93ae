package app.story.downloader

import com.ellevan.saver.db.entity.InsItem

interface ResultListener {
    fun onItems(
        items: List<InsItem>,
        username: String,
        tag: String,
    )

    fun onError(
        tag: String,
        detail: String = "",
    )
}
