/*
 * Receives the storage permission result for the link in savedUrl and the InsItem list parsed from
 * it.
 */
package com.ellevan.saver.ui.fragment

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ThreadUtils
import com.ellevan.saver.db.entity.InsItem
import app.story.downloader.LinkRules
import insta.mate.saver.story.R
import app.util.ToastHelper

/**
 * Starts the batch for [items] once the permission is granted; shows a toast when it is denied.
 */
class StoragePermissionCallback(
    private val savedUrl: String,
    private val fragment: HomeFragment,
    private val items: List<InsItem>,
) : PermissionUtils.SimpleCallback {

    override fun onGranted() {
        // Story and highlight links are handed to handleParsedItems on the UI thread. Any other
        // link calls startDownload directly on the thread that delivered the callback.
        val covered = LinkRules.isStoryLink(savedUrl) || LinkRules.isHighlightLink(savedUrl)
        if (covered) {
            ThreadUtils.runOnUiThread {
                fragment.handleParsedItems(items)
            }
        } else {
            fragment.startDownload(items)
        }
    }

    override fun onDenied() {
        ToastHelper.showToast(fragment.getString(R.string.gk))
    }
}
