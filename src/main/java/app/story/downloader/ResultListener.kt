/*
 * Callback interface through which a download reports either the items found for a URL or an error
 * for that URL.
 */
package app.story.downloader

import com.ellevan.saver.db.entity.InsItem

interface ResultListener {
    fun onItems(
        items: List<InsItem>,
        url: String,
        tag: String,
    )

    fun onError(
        url: String,
        detail: String = "",
    )
}
