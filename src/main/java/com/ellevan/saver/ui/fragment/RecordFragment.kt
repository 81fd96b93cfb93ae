/*
 * Shows the saved download history as a two-column grid of posts read from the local database, and
 * fills an ad slot above it. Loading runs in one of two modes. With no user filter, loadRecords
 * pages distinct post URLs and loadRecordsByUrls fetches their rows. With a user filter, it pages
 * that user's rows directly. Either way, groupByUrl folds rows into one RecordItem per URL. The
 * adapter then either replaces or appends the groups, the result is mirrored into
 * InSaver.getInstance().recordItems, and a RecordLoadPageEvent is posted. The fields pageIndex,
 * currentItem and recordItems are shared by the loaders, the filter, the delete actions and the
 * event handlers. initView must run first, since it creates the adapter and wires every listener.
 * onDestroyView undoes the bus registration, cancels pending queries and frees the MAX ad view.
 */
package com.ellevan.saver.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.ui.adapter.RecordItemAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ellevan.saver.InSaver
import com.ellevan.saver.R as SaverR
import com.ellevan.saver.base.BaseFragment
import com.ellevan.saver.bean.api.AdConfigModel
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.pop.ConfirmPop
import com.ellevan.saver.pop.FilterUserPop
import com.ellevan.saver.pop.RecordMorePop
import com.ellevan.saver.ui.TiktokActivity

import event.RecordItemEmptyEvent
import event.DownloadSuccessEvent
import event.RecordLoadPageEvent
import event.VipSuccessEvent

import insta.mate.saver.story.R

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import razerdp.basepopup.BasePopupWindow

import com.gyf.immersionbar.ImmersionBar

import app.strings.StringDecoder

import com.blankj.utilcode.util.ActivityUtils
import app.util.ImageLoader
import app.util.IntentSharer
import app.util.SettingsReader
import app.util.ToastHelper

class RecordFragment : BaseFragment() {
    @JvmField
    val tag: String = StringDecoder.decode("", "")
    /**
     * Only compared with zero. 0 makes the next load replace the list, and any other value makes
     * it append. The query offset is taken from what is already shown, not from pageIndex times
     * pageSize.
     */
    var pageIndex = 0
    /**
     * Row limit for each query. It counts distinct URLs in the unfiltered mode and item rows in
     * the user-filter mode.
     */
    var pageSize = 10
    /**
     * The user picked in the filter popup, or null when the list is unfiltered. Its userName feeds
     * getItemsByUsername, and refreshTitle shows its name and avatar in the header.
     */
    var currentItem: InsItem? = null
    /**
     * Created in initView; every other method checks it for null before use.
     */
    var adapter: RecordItemAdapter? = null
    /**
     * Rebuilt on each first-page load. Its group count is the next URL-page offset, and the sum of
     * its groups' rows is the next offset in user-filter mode.
     */
    var recordItems: MutableList<RecordItem>? = null
    /**
     * Set to true by the edit button and false by the close button; the adapter's selectMode is
     * switched alongside it.
     */
    var editMode = false
    // The record queries in flight, dropped with the view their callbacks fill
    private val disposables = CompositeDisposable()
    override fun getLayoutId(): Int {
        return R.layout.b1
    }

    /**
     * Returns false because the bus registration this fragment needs is done by hand in initView
     * and undone in onDestroyView.
     */
    override fun initEventBus(): Boolean {
        return false
    }

    override fun autoInitStatusBar(): Boolean {
        return false
    }

    /**
     * Reloads whenever the fragment is shown again, for example after switching back to it, so new
     * downloads appear.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

    /**
     * Registers on the bus, sets a two-column vertical staggered grid, and attaches the adapter
     * with its empty-state layout and click handlers. It then wires the toolbar buttons and starts
     * the ad load. The bus registration must stay paired with the unregister call in
     * onDestroyView, because EventBus throws if the same subscriber is registered twice.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // The grid layout manager is only set while a context is attached.
        if (context != null) {
            val recyclerView: RecyclerView? = requireView().findViewById(SaverR.id.recyclerView)
            recyclerView?.setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        }
        adapter = RecordItemAdapter()
        adapter!!.setOnItemChildClickListener(onItemChildClick)
        val recyclerView: RecyclerView? = requireView().findViewById(SaverR.id.recyclerView)
        recyclerView?.setAdapter(adapter)
        adapter?.onAttachedToRecyclerView(requireView().findViewById<RecyclerView>(SaverR.id.recyclerView))
        // Shown by the adapter whenever it holds no groups, for example after a filtered first
        // page comes back empty.
        adapter?.setEmptyView(R.layout.bd)
        // Opens the detail screen at the tapped adapter position, passing 0 as the second
        // argument.
        adapter?.setOnItemClickListener { _, _, position ->
            //点击跳转到详情页
            context?.let { TiktokActivity.start(it, position, 0) }
        }
        initClickListeners()
        loadAds()
    }

    /**
     * Called from onDestroyView rather than onDestroy, so the bus, the queries and the ad view all
     * live exactly as long as the view they update.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        disposables.clear()
        // The MAX view is destroyed and nulled so that loadAds builds a fresh one for the next
        // view instead of reusing one attached to a dead layout.
        maxAdView?.destroy()
        maxAdView = null
    }

    /**
     * Each button keeps its own last-click time in a captured local, and any click within 500 ms
     * of the last accepted one is dropped. For example, a click at t=1000 is accepted, one at
     * t=1300 is ignored (300 is not greater than 500), and one at t=1600 is accepted.
     */
    fun initClickListeners() {
        // 500毫秒内的重复点击不响应
        var exitFilterClickTime = 0L
        // Leaves the user filter. When a filter is active, it hides the user header, forgets the
        // user and empties the list. In every case it then reloads from the first page.
        requireView().findViewById<ImageView>(SaverR.id.ivExitFilter).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - exitFilterClickTime > 500L) {
                exitFilterClickTime = now
                if (currentItem != null) {
                    ImageLoader.hide(requireView().findViewById<LinearLayout>(SaverR.id.rlNormalLeft))
                    //还原
                    currentItem = null
                    recordItems?.clear()
                }
                pageIndex = 0
                loadRecords()
            }
        }

        var userFilterClickTime = 0L
        // Opens the popup listing users to filter by, which is loaded from the database.
        requireView().findViewById<ImageView>(SaverR.id.ivUserFilter).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - userFilterClickTime > 500L) {
                userFilterClickTime = now
                showFilterUsers()
            }
        }
        var editRecordClickTime = 0L
        // Enters selection mode: the adapter shows check boxes, the edit title bar appears and the
        // user header is hidden.
        requireView().findViewById<ImageView>(SaverR.id.ivEditRecord).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - editRecordClickTime > 500L) {
                editRecordClickTime = now
                editMode = true
                adapter?.selectMode = true
                ImageLoader.show(requireView().findViewById<RelativeLayout>(SaverR.id.rlTitleEdit))
                ImageLoader.hide(requireView().findViewById<LinearLayout>(SaverR.id.rlNormalLeft))
            }
        }
        var closeClickTime = 0L
        // Leaves selection mode. refreshTitle then hides the edit bar and shows the user header
        // only if a filter is active. The items' checked flags are left as they were.
        requireView().findViewById<ImageView>(SaverR.id.ivClose).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - closeClickTime > 500L) {
                closeClickTime = now
                editMode = false
                adapter?.selectMode = false
                refreshTitle()
            }
        }
        var checkAllClickTime = 0L
        // Toggles between all checked and none checked. An empty list counts as not all checked,
        // so the press calls setAllChecked(true) on nothing and shows the checked icon.
        requireView().findViewById<ImageView>(SaverR.id.ivCheckAll).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - checkAllClickTime > 500L) {
                checkAllClickTime = now
                val allChecked: Boolean = isAllChecked
                setAllChecked(!allChecked)
            }
        }
        var deleteClickTime = 0L
        // Removes every checked group; see deleteSelected.
        requireView().findViewById<ImageView>(SaverR.id.ivDelete).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - deleteClickTime > 500L) {
                deleteClickTime = now
                deleteSelected()
            }
        }
        // Pull-to-refresh resets pageIndex so the result replaces the list rather than being
        // appended.
        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
            .setOnRefreshListener {
                pageIndex = 0
                loadRecords()
            }
        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
            .setOnLoadMoreListener { pageIndex++;loadRecords() }
    }

    /**
     * 检查是否已经全选
     */
    val isAllChecked: Boolean
        get() {
            // Reports true only when the adapter exists, holds at least one item, and every item
            // has checked set. It stops at the first unchecked item.
            val adapter: RecordItemAdapter? = adapter
            if (adapter == null) {
                return false
            }
            if (adapter.getItemCount() > 0) {
                for (i in 0..<adapter.getItemCount()) {
                    val itemData: RecordItem = adapter.getItem(i)
                    if (!itemData.checked) {
                        return false
                    }
                }
                return true
            }
            return false
        }

    /**
     * 更新全选按钮的图标
     * @param allChecked 是否已经全选
     */
    fun updateCheckAllIcon(allChecked: Boolean) {
        // Swaps the check-all button image between its checked and unchecked drawables.
        if (allChecked) {
            requireView().findViewById<ImageView>(SaverR.id.ivCheckAll).setImageResource(R.drawable.cr)
        } else {
            requireView().findViewById<ImageView>(SaverR.id.ivCheckAll).setImageResource(R.drawable.cq)
        }
    }

    /**
     * With a filter active, shows the user header and hides the edit bar. The name falls back to a
     * fixed string when strongParse is 1 or the stored userName is empty. The avatar is loaded
     * from profileUrl with a placeholder drawable. Without a filter, both bars are hidden.
     */
    fun refreshTitle() {
        if (this.currentItem != null) {
            ImageLoader.show(requireView().findViewById<LinearLayout>(SaverR.id.rlNormalLeft))
            ImageLoader.hide(requireView().findViewById<RelativeLayout>(SaverR.id.rlTitleEdit))
            if (this.currentItem!!.strongParse == 1 || TextUtils.isEmpty(
                    this.currentItem!!.userName
                )
            ) {
                requireView().findViewById<TextView>(SaverR.id.tvUserName).setText(StringUtils.getString(R.string.hd))
            } else {
                requireView().findViewById<TextView>(SaverR.id.tvUserName)
                    .setText(this.currentItem!!.userName)
            }
            ImageLoader.loadImage(
                requireView().findViewById<ImageView>(SaverR.id.ivUserAvatar),
                this.currentItem!!.profileUrl,
                R.drawable.eb
            )
        } else {
            ImageLoader.hide(requireView().findViewById<LinearLayout>(SaverR.id.rlNormalLeft))
            ImageLoader.hide(requireView().findViewById<RelativeLayout>(SaverR.id.rlTitleEdit))
        }
    }

    /**
     * Reloads with whatever pageIndex currently holds. Callers that need the first page set
     * pageIndex to 0 first, as the filter, download and pull-to-refresh handlers do.
     */
    fun refresh() {
        loadRecords()
    }

    /**
     * Second stage of the unfiltered load: fetches every row stored for one page of URLs, so each
     * URL yields one group holding all of its rows. Page 0 replaces the list and ends the refresh
     * spinner; later pages append and end the load-more spinner. An empty result or an error ends
     * both spinners and leaves the list unchanged.
     */
    fun loadRecordsByUrls(insUrls: List<String>) {
        InSaverDataBase.getInstance().insItemDao().getItemsByInsUrls(insUrls)
            .subscribe(object : SingleObserver<List<InsItem>> {
                override fun onSubscribe(d: Disposable) {
                    // Tracked so that onDestroyView can cancel the query before its callbacks
                    // touch the view.
                    disposables.add(d)
                }

                override fun onSuccess(items: List<InsItem>) {
                    if (items.size > 0) {
                        val insRecords = groupByUrl(items)
                        if (pageIndex == 0) {
                            requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                .finishRefresh()
                            recordItems = ArrayList()
                            recordItems?.addAll(insRecords)
                            adapter?.setNewInstance(recordItems)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                .finishLoadMore()
                            adapter?.addData(insRecords)
                        }
                        // Publishes the adapter's current list through the InSaver instance so
                        // other code sees the same groups.
                        InSaver.getInstance().recordItems = adapter?.data
                        // This fragment is itself subscribed to the event, so posting it also
                        // triggers a full adapter redraw here.
                        EventBus.getDefault().post(RecordLoadPageEvent())
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout).finishLoadMore()
                    }
                }

                override fun onError(e: Throwable) {
                    requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout).finishLoadMore()
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSuccessEvent(event: DownloadSuccessEvent) {
        StringDecoder.decode("", "")
        if (currentItem != null) {
            ImageLoader.hide(requireView().findViewById<LinearLayout>(SaverR.id.rlNormalLeft))
            //还原
            currentItem = null
            recordItems?.clear()
        }
        pageIndex = 0
        loadRecords()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordItemEmptyEvent(event: RecordItemEmptyEvent) {
        // Forces a full redraw of the grid.
        if (adapter != null) adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordLoadPageEvent(event: RecordLoadPageEvent) {
        // Received after every successful page load, including those posted by this fragment, and
        // redraws the whole grid.
        if (adapter != null) adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipSuccessEvent(event: VipSuccessEvent) {
        // Hides the ad slot once the user becomes VIP. view is null when no view exists, and in
        // that case nothing is done.
        val layoutAdPlaceHolder = view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)
        if (layoutAdPlaceHolder != null) {
            ImageLoader.hide(layoutAdPlaceHolder)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also reloads on every resume, using the current pageIndex.
        refresh()
    }

    /**
     * Walks the adapter's list with an iterator so checked groups can be removed in place. index
     * tracks the adapter position of the current element. It does not advance past a removed item,
     * because the next item slides into that position. Example: with A checked, B unchecked and C
     * checked, A is removed at 0, B sits at 0 so index becomes 1, and C is removed at 1.
     */
    fun deleteSelected() {
        val adapter = adapter ?: return
        val deleteUrls: MutableList<String> = ArrayList<String>()
        var index = 0
        var deleteCount = 0
        val iterator = adapter.data.iterator()
        while (iterator.hasNext()) {
            val itemData = iterator.next()
            if (itemData.checked) {
                // When InSaver's deleteMode is 1, the downloaded files of every row in the group
                // are deleted as well as the records.
                if (InSaver.getInstance().deleteMode == 1) {
                    //按文件删除本地文件
                    val temp: MutableList<InsItem>? = itemData.items
                    if (temp != null) {
                        for (insItem in temp) {
                            FileUtils.delete(insItem.filePath)
                        }
                    }
                }
                deleteCount++
                deleteUrls.add(itemData.items?.get(0)?.insUrl!!)
                // 移除数据源中的项目
                iterator.remove()
                // 通知适配器该项目已被移除
                adapter.notifyItemRemoved(index)
            } else {
                index++
            }
        }
        // Republishes the shortened list so other code no longer sees the removed groups.
        InSaver.getInstance().recordItems = this.adapter?.data
        // A toast is shown when nothing was checked; otherwise the collected URLs go to the
        // database delete.
        if (deleteCount == 0) {
            ToastHelper.showToast(getString(R.string.h3))
        } else {
            //删除db记录
            InSaverDataBase.getInstance().insItemDao().deleteByInsUrls(deleteUrls)
            // When the deletion leaves the list null or empty, loadRecords is called to try to
            // refill it.
            if (InSaver.getInstance().recordItems.isNullOrEmpty()) {
                loadRecords()
            }
        }
    }

    /**
     * Deletes one group from the more menu. It is removed from the adapter at the index captured
     * when the menu opened, then its files (when deleteMode is 1) and its rows are deleted by the
     * first row's URL. If the group has no rows list, only the on-screen removal happens.
     */
    fun deleteItem(itemData: RecordItem, index: Int) {
        val adapter = adapter ?: return
        adapter.data.removeAt(index)
        // 通知适配器该项目已被移除
        adapter.notifyItemRemoved(index)
        val deleteUrls: MutableList<String> = ArrayList<String>()
        val insItems = itemData.items
        if (insItems != null) {
            deleteUrls.add(insItems[0].insUrl)
            if (InSaver.getInstance().deleteMode == 1) {
                for (insItem in insItems) {
                    FileUtils.delete(insItem.filePath)
                }
            }
            InSaver.getInstance().recordItems = this.adapter?.data
            InSaverDataBase.getInstance().insItemDao().deleteByInsUrls(deleteUrls)
        }
    }

    /**
     * Handles taps on views inside a grid cell, ignoring positions past the end of the list. One
     * view id toggles that group's check state and refreshes the check-all icon; the other opens
     * the more menu anchored at the tapped view.
     */
    val onItemChildClick: OnItemChildClickListener =
        OnItemChildClickListener { _, view, position ->
            val adapter = adapter
            if (adapter == null || adapter.data.size <= position) {
                return@OnItemChildClickListener
            }
            val itemData = adapter.getItem(position)
            val id: Int = view.getId()
            if (id == R.id.gt) {
                itemData.checked = !itemData.checked
                adapter.notifyItemChanged(position)
                val allChecked: Boolean = isAllChecked
                updateCheckAllIcon(allChecked)
            } else if (id == R.id.h9) {
                showMorePop(view, itemData, position)
            }
        }

    /**
     * 更多菜单选项
     */
    fun showMorePop(anchor: View, itemData: RecordItem, index: Int) {
        // The popup is built with the application context held by InSaver. Each option that needs
        // an Activity context reads the fragment's context at tap time and does nothing if it is
        // detached.
        val popupWindow: RecordMorePop = RecordMorePop(InSaver.appContext)
        popupWindow.listener = object : RecordMorePop.OptionListener {
            override fun onRepost() {
                val context = context
                if (context != null) {
                    IntentSharer.shareFilteredItems(context, itemData)
                }
            }

            // Copies the caption of the group's first row. Any exception is caught and printed,
            // and the success toast is skipped.
            override fun onCopy() {
                try {
                    val content: String? = itemData.items?.get(0)?.content
                    ClipboardUtils.copyText(content)
                    ToastHelper.showToast(getString(R.string.cg))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Asks for confirmation before calling deleteItem with the position captured when the
            // menu opened.
            override fun onDelete() {
                val context = context
                if (context != null) {
                    val confirmPop: ConfirmPop = ConfirmPop(context)
                    confirmPop.setGravity(Gravity.CENTER)
                    confirmPop.setTitleAndContent(getString(R.string.cm), "")
                    confirmPop.setOnConfirmClickListener {
                        deleteItem(itemData, index)
                    }
                    confirmPop.showPopupWindow()
                }
            }

            override fun onOpen() {
                val context = context
                if (context != null) {
                    IntentSharer.openInsLink(context, itemData)
                }
            }

            override fun onShare() {
                val context = context
                if (context != null) {
                    IntentSharer.shareRecordItems(context, itemData)
                }
            }
        }
        // The anchor's screen position decides whether the menu opens above or below it.
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        val popHeight = SizeUtils.dp2px(196F)

        popupWindow
            .setPopupGravityMode(
                BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE,
                BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR
            )
        // The menu height is assumed to be 196 dp. If it would run past the screen bottom, the
        // menu is placed above the anchor. Example: on a 2000 px screen at density 3, 196 dp is
        // 588 px, so an anchor at y=1500 gives 2088 > 2000 and the menu opens on top.
        if (location[1] + popHeight > ScreenUtils.getScreenHeight()) {
            popupWindow.setPopupGravity(Gravity.END or Gravity.TOP)
        } else {
            popupWindow.setPopupGravity(Gravity.END or Gravity.BOTTOM)
        }
        popupWindow.showPopupWindow(anchor)
    }

    /**
     * 筛选用户
     */
    fun showFilterUsers() {
        // Asks for the first 20 user rows (limit 20, offset 0) with no further paging. The
        // disposable is not added to disposables, so onDestroyView does not cancel this query.
        // Errors are ignored, and an empty result only shows a toast.
        InSaverDataBase.getInstance().insItemDao().getUsernamePage(20, 0)
            .subscribe(object : SingleObserver<List<InsItem>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(subRecords: List<InsItem>) {
                    if (subRecords.isNotEmpty()) {
                        val context = context
                        if (context != null) {
                            val filterUserPop: FilterUserPop = FilterUserPop(context)
                            filterUserPop.setItems(subRecords)
                            // Choosing a user applies the filter: the header is updated and the
                            // list reloads from the first page.
                            filterUserPop.setOnUserSelectListener { item ->
                                currentItem = item
                                refreshTitle()
                                pageIndex = 0
                                loadRecords()
                            }
                            filterUserPop.setPopupGravity(Gravity.BOTTOM)
                            // Places the popup at x = screen width minus 220 dp and y = 46 dp plus
                            // the status bar height.
                            filterUserPop.showPopupWindow(
                                ScreenUtils.getScreenWidth() - SizeUtils.dp2px(220F),
                                SizeUtils.dp2px(46F) + ImmersionBar.getStatusBarHeight(this@RecordFragment)
                            )
                        }
                    } else {
                        ToastHelper.showToast(getString(R.string.gq))
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * 获取记录
     */
    fun loadRecords() {
        // In the unfiltered mode, the offset is the number of groups already shown, which matches
        // the number of URLs already paged. For example, after 10 groups the next request asks for
        // URLs 10 to 19. Page 0 always starts at offset 0, whatever the list holds.
        if (currentItem == null) {
            InSaverDataBase.getInstance().insItemDao()
                .getInsUrlPage(pageSize, (if (pageIndex == 0) 0 else recordItems?.size ?: 0))
                .subscribe(object : SingleObserver<List<String>> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(insUrls: List<String>) {
                        // An empty URL page only stops both spinners. Unlike the filtered branch,
                        // it leaves the existing list in place even on page 0.
                        if (insUrls.size > 0) {
                            loadRecordsByUrls(insUrls)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                .finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                .finishLoadMore()
                        }
                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                            .finishLoadMore()
                    }
                })
        } else {
            // In filter mode, the user's rows are paged directly by the stored userName. Example
            // offset: groups holding 3, 1 and 2 rows give 6.
            InSaverDataBase.getInstance().insItemDao().getItemsByUsername(
                currentItem!!.userName,
                pageSize,
                // The query pages item rows, so the offset counts the rows shown, not their posts
                (if (pageIndex == 0) 0 else recordItems?.sumOf { it.items?.size ?: 0 } ?: 0)
            )
                .subscribe(object : SingleObserver<List<InsItem>> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(subRecords: List<InsItem>) {
                        if (subRecords.size > 0) {
                            // Same replace-or-append, publish and post sequence as
                            // loadRecordsByUrls, applied to this page's groups.
                            val insRecords: MutableList<RecordItem> = groupByUrl(subRecords)
                            if (pageIndex == 0) {
                                requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                    .finishRefresh()
                                recordItems = ArrayList<RecordItem>()
                                recordItems?.addAll(insRecords)
                                adapter?.setNewInstance(recordItems)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                    .finishLoadMore()
                                adapter?.addData(insRecords)
                            }
                            InSaver.getInstance().recordItems = adapter?.data
                            EventBus.getDefault().post(RecordLoadPageEvent())
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                .finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                                .finishLoadMore()
                            // An empty first page for the chosen user replaces the list with an
                            // empty one and publishes it, so the adapter's empty view appears.
                            if (pageIndex == 0) {
                                recordItems = ArrayList<RecordItem>()
                                adapter?.setNewInstance(recordItems)
                                InSaver.getInstance().recordItems = adapter?.data
                                EventBus.getDefault().post(RecordLoadPageEvent())
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(SaverR.id.freshLayout)
                            .finishLoadMore()
                    }
                })
        }
    }

    /**
     * Buckets rows by insUrl; a null URL is also a valid key. Each group's rows are then sorted by
     * index ascending, and the groups are sorted newest first. Example: rows (u1, index 2), (u2,
     * index 0), (u1, index 0) give u1:[0, 2] and u2:[0]. The order of the groups comes only from
     * the final sort, not from the map.
     */
    fun groupByUrl(subRecords: List<InsItem>): MutableList<RecordItem> {
        //按url分组
        val urlMap: MutableMap<String?, RecordItem?> = HashMap<String?, RecordItem?>()
        for (item in subRecords) {
            val key = item.insUrl
            if (urlMap.containsKey(key)) {
                urlMap[key]?.items?.add(item)
            } else {
                val record = RecordItem()
                val value: MutableList<InsItem> = ArrayList<InsItem>()
                value.add(item)
                record.items = value
                urlMap[key] = record
            }
        }
        val insRecords = ArrayList<RecordItem>()
        //按索引排序，并放入集合
        for (key in urlMap.keys) {
            urlMap[key]?.items?.sortWith(Comparator { o1: InsItem, o2: InsItem ->
                compareByIndex(
                    o1,
                    o2
                )
            })
            insRecords.add(urlMap[key]!!)
        }
        //按创建日期排序
        insRecords.sortWith(Comparator { o1: RecordItem, o2: RecordItem ->
            compareByCreateTime(
                o1,
                o2
            )
        })
        return insRecords
    }

    /**
     * 按索引升序
     */
    private fun compareByIndex(o1: InsItem, o2: InsItem): Int {
        // Returns a negative value when o1 has the smaller index, which puts lower indexes first.
        return o1.index - o2.index
    }

    /**
     * 按创建日期降序
     */
    private fun compareByCreateTime(o1: RecordItem, o2: RecordItem): Int {
        // Compares o2 to o1 for newest first. The time is taken from each group's element 0, which
        // after the index sort is its lowest-index row.
        return o2.items?.get(0)?.createTime!!.compareTo(o1.items?.get(0)?.createTime!!)
    }

    /**
     * 设置全选状态
     * @param checked True:全选 False：不勾选
     */
    fun setAllChecked(checked: Boolean) {
        // Sets every group's flag, redraws the whole grid, and updates the icon even when there is
        // no adapter.
        val adapter: RecordItemAdapter? = adapter
        if (adapter != null) {
            for (itemData in adapter.data) {
                itemData.checked = checked
            }
            adapter.notifyDataSetChanged()
        }
        updateCheckAllIcon(checked)
    }

    /**
     * Synchronized on this fragment instance. The ad config is parsed from the stored JSON. VIP
     * users, a missing config, a missing identity, an empty history_native_id, or enable equal to
     * 0 all hide the ad slot. Otherwise the slot is shown and ad_mode is compared with three
     * decoded strings, in order, to pick AppLovin MAX, IronSource or Google Mobile Ads. Any
     * exception inside is caught and printed.
     */
    @Synchronized
    fun loadAds() {
        try {
            val configModel: AdConfigModel? = GsonUtils.fromJson(SettingsReader.getStoredValue(), AdConfigModel::class.java)
            if (InSaver.getInstance().isVip) {
                //广告间隔显示中
                view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
            } else {
                if (configModel?.data != null && configModel.data.ad != null) {
                    if (configModel.data.ad.identity == null || TextUtils.isEmpty(configModel.data.ad.identity.history_native_id) || configModel.data.ad.enable == 0) {
                        view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                    } else {
                        val layoutAdPlaceHolder = view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)
                        if (layoutAdPlaceHolder != null) {
                            ImageLoader.show(layoutAdPlaceHolder)
                        }
                        if (configModel.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                            // At most one MaxAdView exists per view. It is created with the
                            // configured unit id, spans the width with a height from a dimension
                            // resource, and is centered inside native_ad_layout.
                            if (maxAdView == null) {
                                maxAdView = MaxAdView(
                                    configModel.data.ad.identity.history_native_id,
                                    context
                                )
                                val height =
                                    resources.getDimensionPixelSize(R.dimen.eg)
                                val params = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    height
                                )
                                params.gravity = Gravity.CENTER
                                maxAdView?.setLayoutParams(params)
                                val native_ad_layout =
                                    requireView().findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                native_ad_layout.addView(maxAdView)
                            }
                            if (maxAdView != null) {
                                // Each call installs a new listener on the same MAX view,
                                // replacing the previous one.
                                maxAdView!!.setListener(object : MaxAdViewAdListener {
                                    override fun onAdExpanded(ad: MaxAd) {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdCollapsed(ad: MaxAd) {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdDisplayed(ad: MaxAd) {
                                        //MAX显示
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        //重置值
                                        adRetryCount = 0
                                    }

                                    override fun onAdHidden(ad: MaxAd) {
                                        //MAX广告隐藏
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                                    }

                                    override fun onAdClicked(ad: MaxAd) {
                                        //MAX广告点击
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
                                        //MAX广告加载失败
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringBuilder().append(StringDecoder.decode("", ""))
                                            .append(
                                                error?.getMessage()
                                            )
                                        // 准备下次重试
                                        if (adRetryCount < 1) {
                                            adRetryCount++
                                            ThreadUtils.runOnUiThreadDelayed(Runnable {
                                                retryAdAndShowLoading()
                                            }, 2000L) // 2秒后重试
                                        } else {
                                            view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                                        }
                                    }

                                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
                                        //MAX广告展示失败
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringBuilder().append(StringDecoder.decode("", ""))
                                            .append(
                                                error?.getMessage()
                                            )
                                        // 准备下次重试
                                        if (adRetryCount < 1) {
                                            adRetryCount++
                                            ThreadUtils.runOnUiThreadDelayed(Runnable {
                                                retryAdAndHideLoading()
                                            }, 2000L) // 2秒后重试
                                        } else {
                                            view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                                        }
                                    }

                                    // Shows the slot and its ad container and hides the loading
                                    // indicator.
                                    override fun onAdLoaded(ad: MaxAd) {
                                        // 广告加载成功
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        val layoutAdPlaceHolder =
                                            view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)
                                        if (layoutAdPlaceHolder != null) {
                                            ImageLoader.show(layoutAdPlaceHolder)
                                        }
                                        val native_ad_layout =
                                            view?.findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                        if (native_ad_layout != null) {
                                            ImageLoader.show(native_ad_layout)
                                        }
                                        val loading = view?.findViewById<LinearLayout>(SaverR.id.loading)
                                        if (loading != null) {
                                            ImageLoader.hide(loading)
                                        }
                                    }
                                })
                            }

                            if (maxAdView != null) {
                                maxAdView!!.loadAd()
                            }
                        } else if (configModel.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                            // IronSource banner path: a standard banner is created with the host
                            // activity, placed in native_ad_layout, and loaded with the configured
                            // placement id. It is held only in a local variable.
                            val adView: IronSourceBannerLayout = IronSource.createBanner(
                                activity, ISBannerSize.BANNER
                            )
                            view?.findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                ?.addView(adView)
                            adView.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                                override fun onAdLoaded(adInfo: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    val layoutAdPlaceHolder =
                                        view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)
                                    if (layoutAdPlaceHolder != null) {
                                        ImageLoader.show(layoutAdPlaceHolder)
                                    }
                                    val native_ad_layout =
                                        view?.findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                    if (native_ad_layout != null) {
                                        ImageLoader.show(native_ad_layout)
                                    }
                                    val loading = view?.findViewById<LinearLayout>(SaverR.id.loading)
                                    if (loading != null) {
                                        ImageLoader.hide(loading)
                                    }
                                }

                                // This path has no retry; a load failure just hides the ad slot.
                                override fun onAdLoadFailed(ironSourceError: IronSourceError) {
                                    //IronSource广告加载失败
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                                }

                                override fun onAdClicked(adInfo: AdInfo) {
                                    //IronSource广告点击
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdLeftApplication(adInfo: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdScreenPresented(adInfo: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdScreenDismissed(adInfo: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }
                            })
                            IronSource.loadBanner(
                                adView,
                                configModel.data.ad.identity.history_native_id
                            )
                        } else if (configModel.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                            // Google path: only runs while a context is attached. It builds a
                            // standard BANNER AdView with the configured unit id and a default
                            // request.
                            val adView: AdView
                            val context = context
                            if (context != null) {
                                adView = AdView(context)
                                val native_ad_layout =
                                    view?.findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                native_ad_layout?.addView(adView)
                                adView.setAdSize(AdSize.BANNER)
                                adView.setAdUnitId(configModel.data.ad.identity.history_native_id)
                                val adRequest: AdRequest = AdRequest.Builder().build()
                                adView.setAdListener(object : AdListener() {
                                    override fun onAdClicked() {
                                        // Code to be executed when the user clicks on an ad.
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdClosed() {
                                        // Code to be executed when the user closes the ad.
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdFailedToLoad(adError: LoadAdError) {
                                        // Code to be executed when an ad request fails.
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringBuilder().append(StringDecoder.decode("", ""))
                                            .append(
                                                adError.message
                                            )
                                        // No retry on this path either; the ad slot is hidden.
                                        view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                                    }

                                    override fun onAdImpression() {
                                        // Code to be executed when an impression is recorded for an ad.
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        // An impression reveals the slot the same way onAdLoaded
                                        // does.
                                        val layoutAdPlaceHolder =
                                            view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)
                                        if (layoutAdPlaceHolder != null) {
                                            ImageLoader.show(layoutAdPlaceHolder)
                                        }
                                        val native_ad_layout =
                                            view?.findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                        if (native_ad_layout != null) {
                                            ImageLoader.show(native_ad_layout)
                                        }
                                        val loading = view?.findViewById<LinearLayout>(SaverR.id.loading)
                                        if (loading != null) {
                                            ImageLoader.hide(loading)
                                        }
                                    }

                                    override fun onAdLoaded() {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        val layoutAdPlaceHolder =
                                            view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)
                                        if (layoutAdPlaceHolder != null) {
                                            ImageLoader.show(layoutAdPlaceHolder)
                                        }
                                        val native_ad_layout =
                                            view?.findViewById<FrameLayout>(SaverR.id.native_ad_layout)
                                        if (native_ad_layout != null) {
                                            ImageLoader.show(native_ad_layout)
                                        }
                                        val loading = view?.findViewById<LinearLayout>(SaverR.id.loading)
                                        if (loading != null) {
                                            ImageLoader.hide(loading)
                                        }
                                    }

                                    override fun onAdOpened() {
                                        // Code to be executed when an ad opens an overlay that covers the screen.
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }
                                })
                                adView.loadAd(adRequest)
                            }
                        }
                    }
                } else {
                    view?.findViewById<RelativeLayout>(SaverR.id.layoutAdPlaceHolder)?.let { ImageLoader.hide(it) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the MAX path keeps its view here, so the delayed retries and onDestroyView can reach
     * it; the other paths keep their views local.
     */
    var maxAdView: MaxAdView? = null
    /**
     * Reset to 0 in onAdDisplayed; see the retry rule in the MAX failure callbacks.
     */
    var adRetryCount = 0

    /**
     * Runs 2 s after a MAX load failure. It returns at once if the activity is null, finishing or
     * destroyed. Otherwise it shows the loading indicator and requests a new MAX ad if the view
     * still exists.
     */
    private fun retryAdAndShowLoading() {
        if (!ActivityUtils.isActivityAlive(activity)) return

        val loading = view?.findViewById<LinearLayout>(SaverR.id.loading)
        if (loading != null) {
            ImageLoader.show(loading)
        }
        if (maxAdView != null) {
            maxAdView!!.loadAd() // 实际重试请求
        }
    }

    /**
     * Runs 2 s after a MAX display failure. It applies the same activity check, hides the loading
     * indicator, and requests a new MAX ad if the view still exists.
     */
    private fun retryAdAndHideLoading() {
        if (!ActivityUtils.isActivityAlive(activity)) return
        val loading = view?.findViewById<LinearLayout>(SaverR.id.loading)
        if (loading != null) {
            ImageLoader.hide(loading)
        }
        if (maxAdView != null) {
            maxAdView!!.loadAd() // 实际重试请求
        }
    }
}
