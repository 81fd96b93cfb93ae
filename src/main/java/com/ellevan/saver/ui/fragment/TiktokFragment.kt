/*
 * Shows one saved record's items in a horizontal paging RecyclerView and plays video items in a
 * single shared VideoView that moves into whichever page is current. newInstance packs the record
 * and three indices into the arguments. initView sets up the player and pager listener, then
 * bindRecord reads those arguments, builds the adapter and header, and may scroll to a starting
 * page. Page callbacks drive playItem, which updates currentIndex; the share and delete actions
 * read that index. isResumed, set in onPause and onResume, decides whether a newly bound video
 * starts at once.
 */
package com.ellevan.saver.ui.fragment

import adapter.InsItemAdapter
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.ellevan.saver.InSaver
import com.ellevan.saver.R
import com.ellevan.saver.base.BaseFragment
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.play.TikTokController
import com.ellevan.saver.play.ViewPagerLayoutManager
import com.ellevan.saver.pop.ConfirmPop
import com.ellevan.saver.ui.TiktokActivity
import event.RecordItemEmptyEvent
import insta.mate.saver.story.R as AppR
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.greenrobot.eventbus.EventBus
import app.strings.StringDecoder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.util.IntentSharer
import app.util.RecyclerTweaks
import app.util.ToastHelper
import util.hide
import util.show
import video.OnViewPagerListener
import video.TikTokRenderViewFactory
import xyz.doikki.videoplayer.player.VideoView

class TiktokFragment : BaseFragment() {
    /**
     * Gets the holder's videoView as a control component each time a video item is played.
     */
    private var controller: TikTokController? = null
    private var adapter: InsItemAdapter? = null
    private var record: RecordItem? = null
    private var layoutManager: ViewPagerLayoutManager? = null
    private var videoView: VideoView? = null
    /**
     * Index of the item most recently passed to playItem, used by share, repost and delete.
     */
    private var currentIndex = 0
    /**
     * Taken from the indicator argument; locates this record in InSaver.instance.recordItems and
     * in RecordItemEmptyEvent.
     */
    private var initialIndex = 0
    /**
     * Starting item from the arguments; bindRecord resets it to 0 when the pager and indicator
     * indices differ.
     */
    private var position = 0

    override fun initEventBus(): Boolean {
        return false
    }

    override fun autoInitStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return AppR.layout.b2
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val context = context
        if (context != null) {
            // Pushes the top function bar down by the status bar height so it sits below the
            // status bar.
            val layoutParams = requireView().findViewById<LinearLayout>(R.id.llTopFunction).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = BarUtils.getStatusBarHeight()
            requireView().findViewById<LinearLayout>(R.id.llTopFunction).layoutParams = layoutParams

            // One VideoView serves every page; playItem detaches it and reattaches it to the
            // current page's container.
            videoView = VideoView(context)
            videoView!!.setLooping(true)
            videoView?.setRenderViewFactory(TikTokRenderViewFactory.create())
            controller = TikTokController(context)
            videoView?.setVideoController(controller)

            layoutManager = ViewPagerLayoutManager(context, RecyclerView.HORIZONTAL)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
            RecyclerTweaks.disableAnimations(requireView().findViewById<RecyclerView>(R.id.recyclerView))

            layoutManager?.setOnViewPagerListener(object : OnViewPagerListener {
                override fun onInitComplete() {
                    StringDecoder.decode("", "")
                    // Here position is the fragment field, so the first playback uses the starting
                    // item bound by bindRecord.
                    playItem(position)
                }

                // The position parameter shadows the field here and is the newly selected page.
                override fun onPageSelected(position: Int, isBottom: Boolean) {
                    StringBuilder().append(StringDecoder.decode("", "")).append(position)
                    // Shows a 1-based page number with the total, e.g. page index 2 of 5 items
                    // formats as 3 and 5.
                    requireView().findViewById<TextView>(R.id.tvIndicator).text =
                            String.format(getString(AppR.string.cr), position + 1, adapter?.itemCount)

                    // Reselecting the page already played keeps the current playback instead of
                    // restarting it.
                    if (currentIndex == position) {
                        return
                    }

                    playItem(position)
                }

                override fun onPageRelease(isNext: Boolean, position: Int) {
                    StringBuilder().append(StringDecoder.decode("", "")).append(position)
                    // Releases the player only when the page leaving is the one being played.
                    if (currentIndex == position) {
                        videoView?.release()
                    }
                }
            })
        }

        bindRecord()

        // 初始化点击监听器
        initClickListeners()
    }

    private fun playItem(index: Int) {
        // Stops any earlier video first, so moving onto an image item leaves nothing playing.
        videoView?.release()
        record?.items?.let {
            // Out-of-range indices play nothing, but currentIndex is still updated below.
            if (index > -1 && index < it.size) {
                if (it[index].isVideo) {
                    val itemView = requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
                    // Relies on the first attached child's tag holding its
                    // InsItemAdapter.ItemViewHolder.
                    val itemViewHolder = itemView.tag as InsItemAdapter.ItemViewHolder

                    StringBuilder().append(StringDecoder.decode("", "")).append(index)
                    (videoView?.parent as? ViewGroup)?.removeView(videoView)
                    videoView?.setUrl(it[index].filePath)
                    controller?.addControlComponent(itemViewHolder.videoView, true)
                    val containerPlayer = itemViewHolder.container

                    // Index 0 places the player beneath the container's other children.
                    containerPlayer.addView(videoView, 0)

                    // Starts only while resumed; otherwise onResume starts or resumes it later.
                    if (isResumed) {
                        StringDecoder.decode("", "")
                        videoView?.start()
                    }
                }
            }

            // Set for image, video and out-of-range indices alike, whenever the record has items.
            this.currentIndex = index
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun deleteCurrentItem() {
        // Any exception is printed and swallowed, leaving the steps that already ran in effect.
        try {
            val context = context ?: return
            val tempRecord = this.record ?: return

            val items = tempRecord.items
            if (items != null) {
                // Read before removal because the list may be empty afterwards and the URL is
                // still needed for the event.
                val insUrl = items[0].insUrl
                val deleteItem = items[currentIndex]
                // With deleteMode 1 the media file is also deleted from storage; otherwise only
                // the list and database entries go.
                val deleteRoot = InSaver.instance.deleteMode == 1
                if (deleteRoot) {
                    FileUtils.delete(deleteItem.filePath)
                }
                items.removeAt(currentIndex)
                // Writes the changed record back into the shared list at this record's index.
                InSaver.instance.recordItems?.set(initialIndex, tempRecord)

                InSaverDataBase.getInstance().insItemDao().deleteByItemUrl(deleteItem.itemUrl)

                // With items left, the activity's pager adapter is refreshed; when the last one is
                // removed an event carries initialIndex and insUrl.
                if (items.size > 0) {
                    if (ActivityUtils.isActivityAlive(activity)) {
                        (activity as TiktokActivity).pagerAdapter?.notifyDataSetChanged()
                    }
                } else {
                    EventBus.getDefault().post(RecordItemEmptyEvent(initialIndex, insUrl))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Center-crops the avatar, then rounds all corners with a 40 dp radius and no margin.
     */
    private val avatarTransform: MultiTransformation<Bitmap> = MultiTransformation(
        CenterCrop(),
        RoundedCornersTransformation(
            SizeUtils.dp2px(40f),
            0,
            RoundedCornersTransformation.CornerType.ALL
        )
    )

    /**
     * Read by playItem to decide whether a freshly bound video starts immediately.
     */
    private var isResumed: Boolean = false
    private fun bindRecord() {
        try {
            val arguments = this.arguments
            if (arguments != null) {
                // All three indices default to 0 when their keys are absent.
                this.position = arguments.getInt(StringDecoder.decode("", ""), 0)
                val indicator = arguments.getInt(StringDecoder.decode("", ""), 0)
                this.initialIndex = indicator
                val pagerIndex = arguments.getInt(StringDecoder.decode("", ""), 0)

                val record = arguments.getParcelable<RecordItem>(StringDecoder.decode("", ""))
                this.record = record

                record?.items?.let {
                    // 初始化适配器
                    adapter = InsItemAdapter(it)
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

                    /**
                     * The header shows the first item's avatar, user name and content for the
                     * whole record.
                     */
                    Glide.with(this)
                        .load(it[0].profileUrl)
                        .transform(avatarTransform)
                        .into(requireView().findViewById<ImageView>(R.id.ivIcon))

                    requireView().findViewById<TextView>(R.id.tvUserName)
                        .text = it[0].userName

                    requireView().findViewById<ExpandableTextView>(R.id.tvTag).setContent(it[0].content)

                    /**
                     * The bottom info block is hidden when the first item's content is empty or
                     * null.
                     */
                    if (TextUtils.isEmpty(it[0].content)) {
                        requireView().findViewById<ConstraintLayout>(R.id.layoutBottomInfo)?.hide()
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.layoutBottomInfo)?.show()
                    }

                    // 设置初始页指示器 (1/总数)
                    requireView().findViewById<TextView>(R.id.tvIndicator).text =
                        String.format(getString(AppR.string.cr), 1, it.size)

                    /**
                     * Only when the pager index equals the indicator does it jump to the stored
                     * position; e.g. indicator 3, pager index 3, position 4 scrolls to item 4 and
                     * shows 5 of N, while pager index 2 resets position to 0.
                     */
                    if (pagerIndex == indicator) {
                        StringDecoder.decode("", "")
                        // Posting waits until the RecyclerView has been laid out before scrolling.
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
                            if (ActivityUtils.isActivityAlive(context)) {
                                requireView().findViewById<TextView>(R.id.tvIndicator).text =
                                    String.format(
                                        getString(AppR.string.cr),
                                        position + 1,
                                        adapter?.itemCount)
                                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                    .scrollToPosition(position)
                            }
                        }
                    } else {
                        this.position = 0
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each listener keeps its own timestamp in its closure, so the 500 ms window is per button.
     */
    private fun initClickListeners() {
        // 每个按钮在上次响应后 500 毫秒内的重复点击被忽略

        // 返回按钮
        var backClickTime = 0L
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backClickTime > 500L) {
                backClickTime = currentTimeMillis
                activity?.onBackPressed()
            }
        }

        // 重新发布按钮
        var repostClickTime = 0L
        requireView().findViewById<ImageView>(R.id.ivRepost).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - repostClickTime > 500L) {
                repostClickTime = currentTimeMillis
                val context = context
                if (context != null && record != null) {
                    // Reposts the item at currentIndex, the one last handled by playItem.
                    record!!.items?.let { IntentSharer.shareItem(context, it[currentIndex]) }
                }
            }
        }

        // 分享按钮
        var shareClickTime = 0L
        requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareClickTime > 500L) {
                shareClickTime = currentTimeMillis
                val context = context
                if (context != null && record != null) {
                    record!!.items?.let {
                        IntentSharer.shareItemChooser(context, it[currentIndex])
                    }
                }
            }
        }

        // Instagram按钮
        var instagramClickTime = 0L
        requireView().findViewById<ImageView>(R.id.ivInstagram).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - instagramClickTime > 500L) {
                instagramClickTime = currentTimeMillis
                val context = context
                if (context != null && record != null) {
                    // Opens the link for the whole record, not a single item.
                    IntentSharer.openInsLink(context, record!!)
                }
            }
        }

        // 删除按钮
        var deleteClickTime = 0L
        requireView().findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - deleteClickTime > 500L) {
                deleteClickTime = currentTimeMillis
                val context = context
                if (context != null) {
                    // Deletion happens only when the user confirms; cancel does nothing.
                    val confirmPop = ConfirmPop(context)
                    confirmPop.setGravity(Gravity.CENTER)
                    confirmPop.setTitleAndContent(getString(AppR.string.cm), "")
                    confirmPop.setOnConfirmClickListener(object : ConfirmPop.OnConfirmClickListener {
                        override fun onConfirm() {
                            deleteCurrentItem()
                        }

                        override fun onCancel() {
                        }
                    })
                    confirmPop.showPopupWindow()
                }
            }
        }

        // 复制标签按钮
        var copyTagClickTime = 0L
        requireView().findViewById<ImageView>(R.id.ivCopyTag).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - copyTagClickTime > 500L) {
                copyTagClickTime = currentTimeMillis
                try {
                    // Copies the tag view's current text and confirms with a toast; failures are
                    // only printed.
                    ClipboardUtils.copyText(requireView().findViewById<ExpandableTextView>(R.id.tvTag).text)
                    ToastHelper.showToast(getString(AppR.string.cg))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only calls super, so the player stays alive until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and drops the reference so later callbacks skip it through the null
        // checks.
        videoView?.release()
        videoView = null
    }

    /**
     * Clears isResumed before pausing so playItem will not start a video while paused.
     */
    override fun onPause() {
        super.onPause()
        isResumed = false
        videoView?.pause()
        StringDecoder.decode("", "")
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        if (videoView != null) {
            // Players already prepared, playing, paused or buffering resume; any other state calls
            // start to begin from the set URL.
            if (videoView!!.currentPlayState in listOf(VideoView.STATE_PREPARED, VideoView.STATE_PLAYING, VideoView.STATE_PAUSED, VideoView.STATE_BUFFERING, VideoView.STATE_BUFFERED)) {
                videoView?.resume();
            } else {
                videoView?.start()
            }
        }
        StringDecoder.decode("", "")
    }

    private var tag: String = StringDecoder.decode("", "")

    companion object {
        // Stores the record and three indices under the keys bindRecord reads back; pagerIndex and
        // indicator are compared there to choose the starting page.
        fun newInstance(record: RecordItem, position: Int, indicator: Int, pagerIndex: Int): TiktokFragment {
            val fragment = TiktokFragment()
            val bundle = Bundle()
            bundle.putParcelable(StringDecoder.decode("", ""), record)
            bundle.putInt(StringDecoder.decode("", ""), position)
            bundle.putInt(StringDecoder.decode("", ""), indicator)
            bundle.putInt(StringDecoder.decode("", ""), pagerIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
