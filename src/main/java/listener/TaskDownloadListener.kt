package listener

import com.jeffmony.downloader.model.VideoTaskItem

/**
 * The download manager's listener (app.DownloadManager.setGlobalListener, parseVideo). Every method does nothing unless
 * overridden. The manager calls them on the main thread.
 */
abstract class TaskDownloadListener {
    open fun onDownloadDefault(item: VideoTaskItem) {}

    open fun onDownloadPending(item: VideoTaskItem) {}

    open fun onDownloadPrepare(item: VideoTaskItem) {}

    open fun onDownloadStart(item: VideoTaskItem) {}

    open fun onDownloadProgress(item: VideoTaskItem) {}

    open fun onDownloadPause(item: VideoTaskItem) {}

    open fun onDownloadError(item: VideoTaskItem) {}

    open fun onDownloadSuccess(item: VideoTaskItem) {}
}
