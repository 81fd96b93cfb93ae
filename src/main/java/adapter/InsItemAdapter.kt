/*
 * Binds a list of saved InsItem records to RecyclerView rows, showing either a cover image or a
 * video player depending on whether the item is a video. Binding branches on network state and on
 * whether the item's local file exists: offline with the file present, Glide loads that file into
 * the matching view; offline with it absent, a tappable image starts a download. The download's
 * TaskDownloadListener switches the row between that image and a progress bar. On success it
 * records the saved path on the item, and on newer Android versions also in the database, then
 * asks the adapter to rebind the row. The items list is read by the count, id, bind and refresh
 * methods alike, so a replaced list is what every later call sees.
 */
package adapter

import android.media.MediaScannerConnection
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import app.DownloadManager

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.jeffmony.downloader.model.VideoTaskItem
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.play.TikTokView

import listener.TaskDownloadListener

import app.util.DownloadTaskHelper
import app.util.ImageLoader
import app.util.MediaSaver

import insta.mate.saver.story.R

/**
 * The list is nullable and mutable as a property, so every method guards against null; a null list
 * behaves like an empty one.
 */
class InsItemAdapter(var items: List<InsItem>?) : RecyclerView.Adapter<InsItemAdapter.ItemViewHolder>() {

    /**
     * Every row uses the same layout; which child views are visible is decided later in
     * onBindViewHolder, not here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.b6, parent, false)
        val holder = ItemViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int {
        // The !! is needed because items is a var property and cannot be smart-cast after the
        // check; a null or empty list gives 0, so onBindViewHolder is never called for it.
        return if (items.isNullOrEmpty()) 0 else items!!.size
    }

    /**
     * With no items this falls back to the RecyclerView default id; otherwise the id is the item's
     * hashCode, so two equal items get the same id.
     */
    override fun getItemId(position: Int): Long {
        if (items.isNullOrEmpty()) {
            return super.getItemId(position)
        }
        return items!![position].hashCode().toLong()
    }

    // Refreshes the item's row where it stands now, not where it was bound.
    private fun refreshRow(item: InsItem) {
        // indexOf compares by equals and returns -1 when the item is no longer in the list, for
        // example after the list was replaced, in which case nothing is notified; a found index
        // such as 3 triggers a rebind of row 3 only.
        items?.indexOf(item)?.let { if (it >= 0) notifyItemChanged(it) }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The safe call yields null when items is null, and binding then leaves the holder
        // untouched.
        val item = items?.get(position)
        if (item == null) {
            return
        }
        // Every branch below sets all four views' visibility explicitly because holders are
        // recycled, and a view left visible from an earlier item would otherwise show stale
        // content.
        if (item.isVideo) {
            //it is video
            ImageLoader.hide(holder.coverImage)
            ImageLoader.show(holder.videoView)
            ImageLoader.hide(holder.imageView)
            ImageLoader.hide(holder.progressBar)
            if (NetworkUtils.isConnected()) {
                //online
            } else {
                // Only when offline does binding look at the local file; a refreshRow after a
                // successful download re-enters here and, if still offline, takes the local
                // branch.
                if (FileUtils.isFileExists(item.filePath)) {
                    //local
                    ImageLoader.hide(holder.coverImage)
                    ImageLoader.show(holder.videoView)
                    ImageLoader.hide(holder.imageView)
                    ImageLoader.hide(holder.progressBar)
                    // Glide is given the file path and draws into the thumbnail inside the video
                    // view, not into the cover image.
                    Glide.with(holder.itemView.context)
                        .load(item.filePath)
                        .into(holder.videoThumb)
                    // Each binding creates a fresh timestamp captured by its own listener, so the
                    // 500 ms guard applies per binding, and a rebound row starts again from zero.
                    var lastClickTime = 0L
                    holder.imageView.setOnClickListener(object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View?) {
                            val thisClickTime = System.currentTimeMillis()
                            if (thisClickTime - lastClickTime > 500L) {
                                lastClickTime = thisClickTime
                            } else {
                                return
                            }
                        }
                    })
                } else {
                    ImageLoader.hide(holder.coverImage)
                    ImageLoader.hide(holder.videoView)
                    ImageLoader.show(holder.imageView)
                    ImageLoader.hide(holder.progressBar)

                    // Taps closer than 500 ms to the last accepted one are dropped: accepted at
                    // 1000 ms, a tap at 1300 ms (gap 300) is ignored, one at 1600 ms (gap 600) is
                    // accepted and becomes the new reference.
                    var lastClickTime = 0L
                    holder.imageView.setOnClickListener(object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View?) {
                            val thisClickTime = System.currentTimeMillis()
                            if (thisClickTime - lastClickTime > 500L) {
                                lastClickTime = thisClickTime
                            } else {
                                return
                            }
                            // The listener is registered with the item URL before the task is
                            // created and started below, so its callbacks are in place when the
                            // download begins.
                            DownloadManager.getInstance().parseVideo(
                                item.itemUrl,
                                object : TaskDownloadListener() {
                                    override fun onDownloadStart(videoTask: VideoTaskItem) {
                                        super.onDownloadStart(videoTask)
                                        // View changes are posted with runOnUiThread so they run
                                        // on the main thread whichever thread reports the
                                        // callback.
                                        ThreadUtils.runOnUiThread {
                                            ImageLoader.hide(holder.imageView)
                                            ImageLoader.show(holder.progressBar)
                                        }
                                    }

                                    override fun onDownloadError(videoTask: VideoTaskItem) {
                                        super.onDownloadError(videoTask)
                                        ThreadUtils.runOnUiThread {
                                            // On error the row returns to the tappable image, so
                                            // the user can tap again to retry.
                                            ImageLoader.show(holder.imageView)
                                            ImageLoader.hide(holder.progressBar)
                                        }
                                    }

                                    override fun onDownloadSuccess(videoTask: VideoTaskItem) {
                                        super.onDownloadSuccess(videoTask)
                                        // An empty path or a file that does not exist ends the
                                        // callback without changing the item, the row or the
                                        // views, so the progress bar stays as it was.
                                        if (TextUtils.isEmpty(videoTask.filePath)) {
                                            return
                                        }
                                        if (FileUtils.isFileExists(videoTask.filePath)) {
                                            ThreadUtils.runOnUiThread {
                                                // The scan asks the system media store to index the
                                                // new file; both callback arguments are null, so
                                                // nothing is notified when the scan completes.
                                                MediaScannerConnection.scanFile(
                                                    InSaver.appContext,
                                                    arrayOf(videoTask.filePath),
                                                    null,
                                                    null
                                                )
                                                // Build.VERSION_CODES.Q is API 29: up to that level
                                                // the file is also copied through
                                                // MediaSaver.saveToDownloads, while newer versions
                                                // persist the path in the database instead.
                                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                                    MediaSaver.saveToDownloads(videoTask)
                                                    item.filePath = videoTask.filePath
                                                    refreshRow(item)
                                                } else {
                                                    val db = InSaverDataBase.getDatabase()
                                                    val dao = db.insItemDao()
                                                    // The stored record is found by the task URL; if
                                                    // none exists the lambda returns early and neither
                                                    // the in-memory item nor the row is updated.
                                                    val itemDb = dao.getByItemUrl(
                                                        videoTask.url
                                                    ) ?: return@runOnUiThread
                                                    itemDb.filePath = videoTask.filePath
                                                    InSaverDataBase.getDatabase().insItemDao()
                                                        .updateItem(itemDb)
                                                    // The in-memory item is updated after the database
                                                    // so the rebind triggered by refreshRow sees the new
                                                    // path when it checks for the local file.
                                                    item.filePath = videoTask.filePath
                                                    refreshRow(item)
                                                }
                                            }
                                        }
                                    }
                                }
                            )

                            // The new task takes the item URL and uses the item's insUrl as its
                            // group name; it is started and then recorded with DownloadTaskHelper.
                            val videoTask = VideoTaskItem(item.itemUrl)
                            videoTask.groupName = item.insUrl
                            DownloadManager.getInstance().download(videoTask)
                            DownloadTaskHelper.addTask(videoTask)
                            // The progress bar is shown at once on tap, without waiting for
                            // onDownloadStart, which shows it again.
                            ImageLoader.hide(holder.imageView)
                            ImageLoader.show(holder.progressBar)
                        }
                    })
                }
            }

        } else {
            //it isn't video
            ImageLoader.show(holder.coverImage)
            ImageLoader.hide(holder.videoView)
            ImageLoader.hide(holder.imageView)
            ImageLoader.hide(holder.progressBar)
            if (NetworkUtils.isConnected()) {
                //online
            } else {
                if (FileUtils.isFileExists(item.filePath)) {
                    //local
                    ImageLoader.show(holder.coverImage)
                    ImageLoader.hide(holder.videoView)
                    ImageLoader.hide(holder.imageView)
                    ImageLoader.hide(holder.progressBar)
                    // Unlike the video branch, the local file is drawn into the cover image
                    // itself.
                    Glide.with(holder.itemView.context)
                        .load(item.filePath)
                        .into(holder.coverImage)
                    var lastClickTime = 0L
                    holder.imageView.setOnClickListener(object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View?) {
                            val thisClickTime = System.currentTimeMillis()
                            if (thisClickTime - lastClickTime > 500L) {
                                lastClickTime = thisClickTime
                            } else {
                                return
                            }
                        }
                    })
                } else {
                    ImageLoader.hide(holder.coverImage)
                    ImageLoader.hide(holder.videoView)
                    ImageLoader.show(holder.imageView)
                    ImageLoader.hide(holder.progressBar)

                    var lastClickTime = 0L
                    // Same 500 ms tap guard and download flow as the video branch; the listener is
                    // created per binding with its own timestamp.
                    holder.imageView.setOnClickListener(object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View?) {
                            val thisClickTime = System.currentTimeMillis()
                            if (thisClickTime - lastClickTime > 500L) {
                                lastClickTime = thisClickTime
                            } else {
                                return
                            }
                            DownloadManager.getInstance().parseVideo(
                                item.itemUrl,
                                object : TaskDownloadListener() {
                                    override fun onDownloadStart(videoTask: VideoTaskItem) {
                                        super.onDownloadStart(videoTask)
                                        ThreadUtils.runOnUiThread {
                                            ImageLoader.hide(holder.imageView)
                                            ImageLoader.show(holder.progressBar)
                                        }
                                    }

                                    override fun onDownloadError(videoTask: VideoTaskItem) {
                                        super.onDownloadError(videoTask)
                                        ThreadUtils.runOnUiThread {
                                            ImageLoader.show(holder.imageView)
                                            ImageLoader.hide(holder.progressBar)
                                        }
                                    }

                                    override fun onDownloadSuccess(videoTask: VideoTaskItem) {
                                        super.onDownloadSuccess(videoTask)
                                        if (TextUtils.isEmpty(videoTask.filePath)) {
                                            return
                                        }
                                        if (FileUtils.isFileExists(videoTask.filePath)) {
                                            // Scanning and the version split match the video
                                            // branch, so the two copies must be changed together
                                            // to stay consistent.
                                            ThreadUtils.runOnUiThread {
                                                MediaScannerConnection.scanFile(
                                                    InSaver.appContext,
                                                    arrayOf(videoTask.filePath),
                                                    null,
                                                    null
                                                )
                                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                                    MediaSaver.saveToDownloads(videoTask)
                                                    item.filePath = videoTask.filePath
                                                    refreshRow(item)
                                                } else {
                                                    val db = InSaverDataBase.getDatabase()
                                                    val dao = db.insItemDao()
                                                    // Without a matching stored record this copy also
                                                    // returns before touching the item or the row.
                                                    val itemDb = dao.getByItemUrl(
                                                        videoTask.url
                                                    ) ?: return@runOnUiThread
                                                    itemDb.filePath = videoTask.filePath
                                                    InSaverDataBase.getDatabase().insItemDao()
                                                        .updateItem(itemDb)
                                                    item.filePath = videoTask.filePath
                                                    refreshRow(item)
                                                }
                                            }
                                        }
                                    }
                                }
                            )

                            // Non-video items are downloaded through the same VideoTaskItem type,
                            // keyed by the item URL and grouped by insUrl.
                            val videoTask = VideoTaskItem(item.itemUrl)
                            videoTask.groupName = item.insUrl
                            DownloadManager.getInstance().download(videoTask)
                            DownloadTaskHelper.addTask(videoTask)
                            ImageLoader.hide(holder.imageView)
                            ImageLoader.show(holder.progressBar)
                        }
                    })
                }
            }
        }
    }

    /**
     * Looks up the row's child views once per holder so binding does not search the layout again.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage =
            itemView.findViewById<ImageView>(R.id.h5)
        val videoView =
            itemView.findViewById<TikTokView>(R.id.pf)
        /**
         * The thumbnail is found inside the TikTokView, not in the row root, so it must be a child
         * of that view in the layout.
         */
        val videoThumb =
            videoView.findViewById<ImageView>(R.id.hg)
        val container =
            itemView.findViewById<FrameLayout>(R.id.container)
        val imageView =
            itemView.findViewById<ImageView>(R.id.hb)
        val progressBar =
            itemView.findViewById<ProgressBar>(R.id.l4)

        init {
            // Storing the holder as the row view's tag lets code that has only the view get back
            // to its holder.
            itemView.tag = this
        }
    }
}
