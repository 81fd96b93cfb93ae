package com.ellevan.saver.ui.fragment

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.WvvwwwwvwV_2
import com.ellevan.saver.db.entity.InsItem
import downloader.DownloadAgent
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
        val downloadAgent = DownloadAgent
        val covered = downloadAgent.acceptsUrl(savedUrl) || downloadAgent.acceptsAltUrl(savedUrl)
        if (covered) {
            WvvwwwwvwV_2.WWWvVwvWvv {
                HomeFragment.startBatch(fragment, items)
            }
        } else {
            HomeFragment.startBatchFor(fragment, items)
        }
    }

    override fun onDenied() {
        ToastHelper.showToast(fragment.getString(R.string.gk))
    }
}
