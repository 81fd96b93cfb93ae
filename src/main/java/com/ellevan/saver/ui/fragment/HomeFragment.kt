/*
 * Takes a link from the input field, the clipboard, a share intent or an event, resolves it
 * through UrlResolver into media items, and downloads them. When the primary resolver fails, it
 * can try a two-step HTTP fallback (requestFallback, then requestSaveFrom); both paths end in
 * parseListener. startDownload stores each item in the InsItem table, fills itemMap and queues
 * VideoTaskItems. downloadListener counts each ended task against totalCount, drives the progress
 * ring, and at the end of a batch clears pendingLoad and pulls the next waiting link from
 * pasteQueue. The fragment also loads a banner and an MREC or native ad chosen by the stored ad
 * config, and shows the account avatar; initView must run before links are parsed, and
 * onDestroyView undoes its registrations.
 */
package com.ellevan.saver.ui.fragment

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.network.api.ApiClient

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import adevent.ShowDownloadCompleteAdEvent
import adevent.ShowDownloadAdEvent

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.google.ads.mediation.mintegral.MintegralMediationAdapter
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.gson.reflect.TypeToken
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.jeffmony.downloader.model.VideoTaskItem
import com.ellevan.saver.InSaver
import com.ellevan.saver.R.id as Ids
import com.ellevan.saver.base.BaseFragment
import com.ellevan.saver.bean.ItemTask
import com.ellevan.saver.bean.api.AdConfigModel
import com.ellevan.saver.bean.api.SaveFromParseBean
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.pop.ConfirmPop
import com.ellevan.saver.pop.FeedBackPop
import com.ellevan.saver.pop.HelpPop
import com.ellevan.saver.pop.LoadingPop
import com.ellevan.saver.pop.LoginPop
import com.ellevan.saver.pop.RatePop
import com.ellevan.saver.pop.RecordMorePop
import com.ellevan.saver.pop.StoryEnsurePop
import com.ellevan.saver.ui.MainActivity
import com.ellevan.saver.ui.wedgit.CircleProgress

import common.FallbackApi
import app.strings.DeviceInfoHeaders
import common.PrefKeys
import app.strings.StringDecoder

import app.DownloadManager

import event.PostDownloadEvent
import app.billing.purchase.PurchaseStubB
import event.AppResumeEvent
import event.LoginSuccessEvent
import event.RecordItemEmptyEvent
import event.DownloadSuccessEvent
import event.VipSuccessEvent

import app.util.AccountSwitcher
import app.util.SettingsReader
import com.blankj.utilcode.util.ActivityUtils
import app.util.StorageDirs
import app.util.AppLifecycleTracker
import app.util.HttpClient
import app.util.AccountStore
import app.util.MediaSaver
import app.util.DeviceInfoReporter
import app.util.IntentSharer
import app.util.DownloadTaskHelper
import app.util.ToastHelper
import helper.VipEntry
import app.util.ForegroundChecker
import util.hide
import app.util.ImageLoader
import util.show
import helper.singleClick

import insta.mate.saver.story.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.LinkedBlockingQueue

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import listener.TaskDownloadListener

import com.google.ads.mediation.mintegral.MintegralExtrasBuilder

import okhttp3.Call
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.google.ads.mediation.pangle.PangleExtrasBuilder

import app.story.downloader.UrlResolver
import app.story.downloader.LinkRules
import app.story.downloader.ResultListener

import razerdp.basepopup.BasePopupWindow

import com.google.android.ads.nativetemplates.NativeTemplateStyle

import com.bumptech.glide.load.MultiTransformation

/**
 * getLayoutId, autoInitStatusBar, initEventBus and initView override BaseFragment hooks. Returning
 * false from initEventBus leaves EventBus registration to initView and onDestroyView here, which
 * pair register with unregister.
 */
class HomeFragment : BaseFragment() {
    private var loadingPop: LoadingPop? = null
    /**
     * Maps each item URL of the current batch to its InsItem. Download callbacks only carry the
     * task URL, and they use this map to find the database record to update. startDownload
     * rebuilds the map, a parse error sets it to null, and the play and more buttons read its
     * values as the current record.
     */
    internal var itemMap: HashMap<String, InsItem>? = null
    /**
     * Created on first use by showStoryEnsurePop and reused afterwards; each use rebinds its items
     * and listener.
     */
    private var storyEnsurePop: StoryEnsurePop? = null

    /**
     * Kept so that a later call to loadBannerAd reuses the MAX view already added to layoutBanner
     * instead of creating a second one.
     */
    private var bannerAdView: MaxAdView? = null

    //下载失败数
    private var failedCount = 0

    /**
     * Created lazily by showRatePopOnce, which shows it at most once per stored preference flag.
     */
    private var ratePop: RatePop? = null

    /**
     * Wall-clock time of the last progress callback that was acted on. Callbacks within 250 ms of
     * it are dropped.
     */
    private var lastProgressTime = 0L

    /**
     * Built by initParser. Until then normalizeUrl is not reached, so parseUrl treats every link
     * as invalid and shows the R.string.ea toast.
     */
    private var linkParser: UrlResolver? = null

    //下载总数
    private var totalCount = 0

    /**
     * True from the moment startDownload queues a batch until every task has ended, deleteRecord
     * runs, or parseUrl finds DownloadManager has no downloading items. While it is true, parseUrl
     * queues a new link for VIP users or rejects it for others.
     */
    private var pendingLoad = false

    /**
     * Counts MREC reload attempts in the MAX branch of loadNativeAd. It is only ever incremented,
     * so at most one retry happens for the life of this fragment instance.
     */
    private var nativeRetryCount = 0

    private var loginPop: LoginPop? = null

    /**
     * Holds the exact listener instance registered in initListeners, so that onDestroyView can
     * remove it.
     */
    private var accountListener: AccountStore.AccountListener? = null

    private var mrecAdView: MaxAdView? = null

    /**
     * Created on the first tap of the help icon and reused afterwards.
     */
    internal var helpPop: HelpPop? = null

    //下载成功数
    private var successCount = 0

    //下载总进度
    private var downloadProgress = 0f

    private var pasteText: String = StringDecoder.decode("", "")

    /**
     * Holds links that arrive while a parse or batch is busy; only VIP users can add to it. It is
     * an unbounded LinkedBlockingQueue. Every take() in this class is preceded by a size check, so
     * take() does not block the UI thread.
     */
    private val pendingQueueLazy = lazy {
        LinkedBlockingQueue<String>()
    }

    /**
     * Link whose resolve last produced items, set in parseListener.onItems. Queue draining skips a
     * waiting link equal to it.
     */
    private var savedUrl = ""

    /**
     * Crops the image to fill the view, then rounds all four corners with a 40 dp radius and no
     * margin. Used for the account avatar in both refreshAvatar and loadAvatar.
     */
    private val avatarTransform = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(
            SizeUtils.dp2px(40F),
            0,
            RoundedCornersTransformation.CornerType.ALL
        )
    )

    private val pasteQueue: LinkedBlockingQueue<String> get() = pendingQueueLazy.value

    /**
     * initView registers this as DownloadManager's global listener, and onDestroyView clears it.
     * Only the progress, error and success callbacks act; the others are empty.
     */
    private val downloadListener = object : TaskDownloadListener() {
        override fun onDownloadProgress(item: VideoTaskItem) {
            val now = System.currentTimeMillis()
            // Throttles progress to one handled call per 250 ms. Example: calls at t=0, 100 and
            // 300 ms handle the first and the third. lastProgressTime starts at 0, so the first
            // call always passes.
            if (now - lastProgressTime > 250L) {
                lastProgressTime = now
                ThreadUtils.runOnUiThread {
                    // Overall percent for the batch: the share of tasks already ended plus this
                    // item's share. Example: totalCount 4, one task done, current item at 50%
                    // gives 25 + 50/4 = 37.5.
                    val progress = totalProgress(item.percent)
                    if (progress > downloadProgress) {
                        StringDecoder.decode("", "")
                        StringBuilder().append(StringDecoder.decode("", ""))
                            .append(downloadProgress)
                            .append(StringDecoder.decode("", "")).append(progress)
                        downloadProgress = progress
                        findView<CircleProgress>(Ids.circleProgress)?.setProgress(downloadProgress)
                    }
                }
            }
        }

        // The first failure of an item triggers one retry and returns without counting. A second
        // failure counts: it stamps updateTime on the item's record and, if it was the last task
        // of the batch, ends the batch.
        override fun onDownloadError(item: VideoTaskItem) {
            try {
                if (!item.isRetried) {
                    LogUtils.dTag(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + item.url
                    )
                    // Marking the item before the retry means a second error for the same item
                    // falls through to the counting path instead of retrying forever.
                    item.isRetried = true
                    DownloadManager.getInstance().retry(item)
                    DownloadTaskHelper.addTask(item)
                    return // the retry's own end is counted
                }
                // Only updateTime is written for a failed item; its filePath is left unchanged.
                val map = itemMap
                if (map != null) {
                    if (map.containsKey(item.url)) {
                        val insItem = map[item.url]
                        if (insItem != null) {
                            insItem.updateTime = System.currentTimeMillis()
                            updateItem(insItem)
                        }
                    }
                }
                failedCount += 1
                // The ring jumps to the ended share of the batch. Example: 3 of 4 ended gives 75.
                ThreadUtils.runOnUiThread {
                    findView<CircleProgress>(Ids.circleProgress)?.setProgress(finishedProgress())
                }
                // An exact equality test, so the batch-end block runs only on the callback that
                // brings the ended count up to totalCount.
                if (successCount + failedCount == totalCount) {
                    pendingLoad = false
                    ThreadUtils.runOnUiThread {
                        val context = context
                        // The toast and loading dismissal need a live, foreground activity. Hiding
                        // the ring and showing the play icon happen either way.
                        if (context != null && ActivityUtils.isActivityAlive(context)) {
                            if (ForegroundChecker.isAppInForeground(context)) {
                                dismissLoading()
                                ToastHelper.showToast(getString(R.string.cy))
                            }
                        }
                        findView<CircleProgress>(Ids.circleProgress)?.hide()
                        findView<ImageView>(Ids.ivPlay)?.show()
                        // 继续处理等待队列中的链接
                        if (pasteQueue.size > 0) {
                            val url = pasteQueue.take()
                            updateWaitCount()
                            if (!TextUtils.isEmpty(url) && url != savedUrl) {
                                parseUrl(url)
                            }
                        }
                    }
                }
                // Runs on every counted failure, not only at batch end. It passes savedUrl with
                // the login-status value built from true.
                DeviceInfoReporter.collectInfo(savedUrl, DeviceInfoReporter.getLoginStatus(true))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Records the downloaded file path and makes the file visible to the media store. It then
        // counts the success; on the last task of the batch it shows the completion UI, posts the
        // ad and success events, and starts the next queued link.
        override fun onDownloadSuccess(item: VideoTaskItem) {
            try {
                val map = itemMap
                if (map != null) {
                    if (map.containsKey(item.url)) {
                        val insItem = map[item.url]
                        if (insItem != null) {
                            insItem.updateTime = System.currentTimeMillis()
                            insItem.filePath = item.filePath
                            StringDecoder.decode("", "")
                            StringBuilder()
                                .append(StringDecoder.decode("", ""))
                                .append(item.filePath)
                            updateItem(insItem)
                            val context = context
                            if (context != null && FileUtils.isFileExists(item.filePath)) {
                                val sdk = Build.VERSION.SDK_INT
                                // Below Android 10, MediaSaver.saveToDownloads runs and there is
                                // no scan or path change. On Android 10 exactly, the record's path
                                // is rewritten to the public Downloads directory plus the file
                                // name, saved again, and that path is scanned. Above 10, the
                                // task's own file path is scanned.
                                if (sdk <= Build.VERSION_CODES.Q) {
                                    MediaSaver.saveToDownloads(item)
                                    if (sdk == Build.VERSION_CODES.Q) {
                                        insItem.filePath =
                                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                .absolutePath + StringDecoder.decode("", "") + item.fileName
                                        updateItem(insItem)
                                        // On Android 10 a DownloadSuccessEvent is posted one
                                        // second after each item, in addition to the one posted at
                                        // batch end.
                                        ThreadUtils.runOnUiThreadDelayed({
                                            EventBus.getDefault().post(DownloadSuccessEvent())
                                        }, 1000L)
                                        MediaScannerConnection.scanFile(context, arrayOf(insItem.filePath), null, null)
                                    }
                                } else {
                                    MediaScannerConnection.scanFile(context, arrayOf(item.filePath), null, null)
                                }
                            }
                        }
                    }
                }
                // Counted even when the task's URL is not in itemMap, so the batch still finishes.
                successCount += 1
                ThreadUtils.runOnUiThread {
                    findView<CircleProgress>(Ids.circleProgress)?.setProgress(finishedProgress())
                }
                if (successCount + failedCount == totalCount) {
                    pendingLoad = false
                    // Only the success path shows rlComment, offers the rating pop and posts
                    // ShowDownloadCompleteAdEvent and DownloadSuccessEvent. A batch whose last
                    // ending task is a failure does none of these.
                    ThreadUtils.runOnUiThread {
                        val context = context
                        if (context != null && ActivityUtils.isActivityAlive(context)) {
                            if (ForegroundChecker.isAppInForeground(context)) {
                                dismissLoading()
                                ToastHelper.showToast(getString(R.string.cy))
                                showRatePopOnce()
                            }
                        }
                        findView<CircleProgress>(Ids.circleProgress)?.hide()
                        findView<ImageView>(Ids.ivPlay)?.show()
                        findView<RelativeLayout>(Ids.rlComment)?.show()
                        EventBus.getDefault().post(ShowDownloadCompleteAdEvent())
                        ThreadUtils.runOnUiThreadDelayed({
                            EventBus.getDefault().post(DownloadSuccessEvent())
                        }, 1000L)
                        // 下载完成后继续处理等待队列中的链接
                        if (pasteQueue.size > 0) {
                            val url = pasteQueue.take()
                            StringBuilder().append(StringDecoder.decode("", "")).append(url)
                            StringDecoder.decode("", "")
                            StringBuilder()
                                .append(StringDecoder.decode("", ""))
                                .append(pasteQueue.size)
                            updateWaitCount()
                            if (!TextUtils.isEmpty(url) && url != savedUrl) {
                                parseUrl(url)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The remaining task states need no handling here.
        override fun onDownloadDefault(item: VideoTaskItem) {
        }

        override fun onDownloadPending(item: VideoTaskItem) {
        }

        override fun onDownloadPrepare(item: VideoTaskItem) {
        }

        override fun onDownloadStart(item: VideoTaskItem) {
        }

        override fun onDownloadPause(item: VideoTaskItem) {
        }
    }

    /**
     * Receives UrlResolver results. requestFallback and requestSaveFrom also call it directly, so
     * the primary path and the fallback path both finish in onItems or onError.
     */
    private val parseListener = object : ResultListener {
        override fun onError(url: String, message: String) {
            StringDecoder.decode("", "")
            StringBuilder().append(StringDecoder.decode("", "")).append(url)
            // Clearing itemMap detaches the previous batch: the play and more buttons then do
            // nothing, and onRecordItemEmptyEvent ignores events.
            itemMap = null
            ThreadUtils.runOnUiThread {
                // The fallback request is tried only when strongParseMode is 1, the resolver gave
                // an empty message, and LinkRules accepts the link for fallback. Otherwise the
                // loading pop closes and a signed-out user gets the login pop while a signed-in
                // user gets a toast.
                if (InSaver.instance().strongParseMode == 1 && TextUtils.isEmpty(message)
                    && LinkRules.supportsFallback(url)
                ) {
                    requestFallback(url)
                } else {
                    dismissLoading()
                    if (InSaver.instance().account == null) {
                        showLoginPop()
                    } else {
                        ToastHelper.showToast(getString(R.string.gb))
                    }
                    findView<ConstraintLayout>(Ids.layoutCurrentDownInfo)?.hide()
                    // Reported with the login-status value built from false, unlike the
                    // download-failure report.
                    DeviceInfoReporter.collectInfo(url, DeviceInfoReporter.getLoginStatus(false))
                }
            }
        }

        override fun onItems(list: List<InsItem>, url: String, title: String) {
            // savedUrl is set before any download starts, so the queue drain in downloadListener
            // compares against the link that produced this batch.
            savedUrl = url
            // On Android 10 and below a runtime permission is requested first; if it is denied,
            // only the loading pop closes and nothing is downloaded. Links that are neither story
            // nor highlight links download directly; story and highlight links go through
            // handleParsedItems and its downloadMode.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                PermissionUtils.permission(StringDecoder.decode("", ""))
                    .callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            if (!LinkRules.isStoryLink(url) && !LinkRules.isHighlightLink(url)) {
                                startDownload(list)
                            } else {
                                handleParsedItems(list)
                            }
                        }

                        override fun onDenied() {
                            dismissLoading()
                        }
                    }).request()
            } else {
                StringDecoder.decode("", "")
                StringDecoder.decode("", "")
                if (!LinkRules.isStoryLink(url) && !LinkRules.isHighlightLink(url)) {
                    startDownload(list)
                } else {
                    // handleParsedItems may show StoryEnsurePop, so it is posted to the UI thread.
                    // startDownload switches threads itself for its view work.
                    ThreadUtils.runOnUiThread { handleParsedItems(list) }
                }
            }
        }
    }

    /**
     * Returns null before the view exists and after onDestroyView. Callbacks that use ?. on the
     * result then do nothing, while the !! call sites throw.
     */
    private fun <T : View> findView(id: Int): T? = view?.findViewById(id)

    override fun getLayoutId() = R.layout.az

    override fun autoInitStatusBar() = false

    override fun initEventBus() = false

    /**
     * Registration order matters: EventBus and the download listener are set up first, and
     * initParser runs before initListeners wires the download button, which calls parseUrl.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        DownloadManager.getInstance().setGlobalListener(downloadListener)
        initParser()
        loadAvatar()
        initListeners()
        loadBannerAd()
        loadNativeAd()
    }

    fun dismissStoryEnsurePop() {
        storyEnsurePop?.dismiss()
    }

    /**
     * Synchronized on the fragment. No banner is shown for VIP users, a missing config, an empty
     * home_banner_id or enable equal to 0; in those cases the placeholder is hidden. Otherwise
     * ad_mode selects MAX, IronSource LevelPlay or a Google AdView; the first matching branch
     * loads and returns. If no mode matches, the inner return leaves the placeholder visible. Any
     * exception is printed and ignored.
     */
    @Synchronized
    fun loadBannerAd() {
        try {
            val model = GsonUtils.fromJson(SettingsReader.getStoredValue(), AdConfigModel::class.java)
            if (!InSaver.instance().isVip && model?.data != null) {
                val ad = model.data.ad
                if (ad != null) {
                    val identity = ad.identity
                    if (identity != null && !TextUtils.isEmpty(identity.home_banner_id) && model.data.ad.enable != 0) {
                        findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.show()
                        if (model.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                            // The MAX view is created and added only once. Later calls reuse it,
                            // replace its listener and load again.
                            if (bannerAdView == null) {
                                bannerAdView = MaxAdView(model.data.ad.identity.home_banner_id, context)
                                // The banner spans the full width, with its height taken from a
                                // dimension resource, and is centred in layoutBanner.
                                val height = resources.getDimensionPixelSize(R.dimen.eg)
                                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                                params.gravity = Gravity.CENTER
                                bannerAdView?.layoutParams = params
                                findView<FrameLayout>(Ids.layoutBanner)?.addView(bannerAdView)
                            }
                            bannerAdView?.setListener(object : MaxAdViewAdListener {
                                override fun onAdClicked(ad: MaxAd?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdCollapsed(ad: MaxAd?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    StringBuilder()
                                        .append(StringDecoder.decode("", "")).append(error?.message)
                                    // On a display failure, a hide or a load failure, the MAX
                                    // banner's placeholder is hidden so the slot collapses.
                                    findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
                                }

                                override fun onAdDisplayed(ad: MaxAd?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdExpanded(ad: MaxAd?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdHidden(ad: MaxAd?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
                                }

                                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    StringBuilder()
                                        .append(StringDecoder.decode("", "")).append(error?.message)
                                    findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
                                }

                                override fun onAdLoaded(ad: MaxAd?) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    // On load the banner frame is revealed and the loading
                                    // indicator hidden; the placeholder container stays shown.
                                    findView<FrameLayout>(Ids.layoutBanner)?.show()
                                    findView<LinearLayout>(Ids.bannerLoading)?.hide()
                                }
                            })
                            // Auto refresh is turned on before the first load request.
                            bannerAdView?.startAutoRefresh()
                            bannerAdView?.loadAd()
                            return
                        }
                        if (model.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                            // A new LevelPlay banner of standard banner size is created and added
                            // to layoutBanner each time this branch runs.
                            val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
                            findView<FrameLayout>(Ids.layoutBanner)?.addView(banner)
                            banner.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                                override fun onAdClicked(info: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdLeftApplication(info: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdLoadFailed(error: IronSourceError) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
                                }

                                override fun onAdLoaded(info: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                    // Unlike the MAX branch, a LevelPlay load also hides
                                    // layoutBannerPlaceHolder, which layoutBanner is shown inside.
                                    findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
                                    findView<FrameLayout>(Ids.layoutBanner)?.show()
                                    findView<LinearLayout>(Ids.bannerLoading)?.hide()
                                }

                                override fun onAdScreenDismissed(info: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }

                                override fun onAdScreenPresented(info: AdInfo) {
                                    StringDecoder.decode("", "")
                                    StringDecoder.decode("", "")
                                }
                            })
                            IronSource.loadBanner(banner, model.data.ad.identity.home_banner_id)
                            return
                        }
                        if (model.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                            val context = context
                            if (context != null) {
                                // Google Mobile Ads AdView at standard BANNER size. Both
                                // onAdLoaded and onAdImpression reveal the frame, so whichever
                                // fires first shows it.
                                val adView = AdView(context)
                                findView<FrameLayout>(Ids.layoutBanner)?.addView(adView)
                                adView.setAdSize(AdSize.BANNER)
                                adView.adUnitId = model.data.ad.identity.home_banner_id
                                val request = AdRequest.Builder().build()
                                adView.adListener = object : AdListener() {
                                    override fun onAdClicked() {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdClosed() {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }

                                    override fun onAdFailedToLoad(error: LoadAdError) {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        StringBuilder()
                                            .append(StringDecoder.decode("", "")).append(error.message)
                                        findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
                                    }

                                    override fun onAdImpression() {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        findView<FrameLayout>(Ids.layoutBanner)?.show()
                                        findView<LinearLayout>(Ids.bannerLoading)?.hide()
                                    }

                                    override fun onAdLoaded() {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        findView<FrameLayout>(Ids.layoutBanner)?.show()
                                        findView<LinearLayout>(Ids.bannerLoading)?.hide()
                                    }

                                    override fun onAdOpened() {
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                    }
                                }
                                adView.loadAd(request)
                                return
                            }
                        }
                        // Reached when identity is valid but ad_mode matched no branch, or the
                        // Google branch had no context; the placeholder then stays as shown above.
                        return
                    }
                }
            }
            findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Database rows are deleted by the insUrl of the record's first item only. Files are removed
     * only when deleteMode is 1; otherwise they stay on disk. Clearing pendingLoad lets the next
     * link be parsed right away, and the preview and rating prompt are hidden.
     */
    internal fun deleteRecord(record: RecordItem) {
        val items = record.items
        if (items != null) {
            pendingLoad = false
            val urls = ArrayList<String>()
            urls.add(items[0].insUrl)
            if (InSaver.instance().deleteMode == 1) {
                for (insItem in items) {
                    FileUtils.delete(insItem.filePath)
                }
            }
            findView<ConstraintLayout>(Ids.layoutCurrentDownInfo)?.hide()
            findView<RelativeLayout>(Ids.rlComment)?.hide()
            InSaverDataBase.instance().insItemDao().deleteByInsUrls(urls)
        }
    }

    /**
     * Percentage of the batch that has ended, successes and failures together. Example: 2
     * succeeded and 1 failed of 4 gives 75.0.
     */
    private fun finishedProgress(): Float {
        return (successCount + failedCount) * 100.0F / totalCount
    }

    private fun updateItem(item: InsItem) {
        InSaverDataBase.instance().insItemDao().updateItem(item)
    }

    /**
     * MainActivity keeps a pending shared link. When it is a URL that LinkRules supports, the link
     * is put in the input, PurchaseStubB is posted and the link is parsed. The pending link is
     * then cleared so it is handled once. Links that are not URLs, or not supported, are left
     * pending.
     */
    fun handleSharedUrl() {
        val activity = activity
        if (activity != null && activity is MainActivity) {
            if (!TextUtils.isEmpty(activity.pendingShareUrl())) {
                LogUtils.dTag(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + activity.pendingShareUrl()
                )
                if (RegexUtils.isURL(activity.pendingShareUrl())) {
                    if (LinkRules.isSupported(activity.pendingShareUrl()!!)) {
                        ClipboardUtils.clear()
                        findView<EditText>(Ids.etInput)?.setText(activity.pendingShareUrl())
                        EventBus.getDefault().post(PurchaseStubB())
                        parseUrl(activity.pendingShareUrl()!!)
                        activity.setPendingShareUrl("")
                        try {
                            // The !! throws if the view is gone, and the catch turns that into a
                            // printed stack trace.
                            KeyboardUtils.hideSoftInput(findView<EditText>(Ids.etInput)!!)
                            findView<EditText>(Ids.etInput)?.clearFocus()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted to the UI thread because the account listener in initListeners calls it.
     */
    fun dismissLoginPop() {
        ThreadUtils.runOnUiThread {
            loginPop?.dismiss()
        }
    }

    /**
     * The preference flag is written before the pop is shown, so the prompt appears at most once
     * even if it is dismissed straight away.
     */
    private fun showRatePopOnce() {
        if (ActivityUtils.isActivityAlive(context)) {
            val context = context
            if (context != null) {
                if (!SPUtils.getInstance().getBoolean(PrefKeys.ratePopShown(), false)) {
                    if (ratePop == null) {
                        ratePop = RatePop(context)
                    }
                    SPUtils.getInstance().put(PrefKeys.ratePopShown(), true)
                    ratePop?.showPopupWindow()
                }
            }
        }
    }

    /**
     * downloadMode 0 downloads every item; 2 closes the loading pop and lets the user choose in
     * StoryEnsurePop. Any other value does nothing here.
     */
    internal fun handleParsedItems(list: List<InsItem>) {
        val mode = InSaver.instance().downloadMode
        if (mode != 0) {
            if (mode == 2) {
                dismissLoading()
                showStoryEnsurePop(list)
            }
        } else {
            startDownload(list)
        }
    }

    /**
     * Posted to the UI thread for use from account callbacks. With no account nothing changes. An
     * empty image_url shows the placeholder drawable; otherwise Glide loads the URL with
     * avatarTransform and falls back to the same drawable on error.
     */
    fun refreshAvatar() {
        ThreadUtils.runOnUiThread {
            if (ActivityUtils.isActivityAlive(activity)) {
                val account = InSaver.instance().account
                val context = context
                if (account != null && context != null) {
                    if (TextUtils.isEmpty(account.image_url)) {
                        findView<ImageView>(Ids.ivUserAvatar)?.setImageResource(R.drawable.dr)
                    } else {
                        Glide.with(context)
                            .load(account.image_url)
                            .transform(avatarTransform)
                            .error(R.drawable.dr)
                            .into(findView<ImageView>(Ids.ivUserAvatar)!!)
                    }
                }
            }
        }
    }

    /**
     * Decides whether a link is parsed now, queued or refused. A new parse starts only when no
     * parse is running and no batch is pending. Otherwise VIP users get the link added to
     * pasteQueue and the wait badge updated, and other users get the R.string.gd toast.
     */
    internal fun parseUrl(url: String) {
        if (pendingLoad) {
            // A stale pendingLoad is corrected here. Example: pendingLoad is true but
            // DownloadManager reports no downloading items, so it becomes false and the link
            // proceeds.
            val list = DownloadManager.getInstance().downloadingItems()
            pendingLoad = list != null && list.size > 0
        }
        if (!InSaver.instance().parsing && !pendingLoad) {
            val localUrl = linkParser?.normalizeUrl(url)
            if (localUrl == null) {
                ToastHelper.showToast(getString(R.string.ea))
            } else {
                // insUrl is the part of the normalized link before the first decoded delimiter, or
                // an empty string when the delimiter is absent. It is used only for the duplicate
                // check; resolve still receives the original url.
                val insUrl = if (localUrl.contains(StringDecoder.decode("", ""))) {
                    localUrl.split(StringDecoder.decode("", ""))[0]
                } else {
                    ""
                }
                // coverMode 0 refuses a link whose files already exist, with the R.string.av
                // toast. coverMode 1 deletes the existing files and rows, then parses again. Any
                // other value parses again without deleting.
                val mode = InSaver.instance().coverMode
                if (mode != 0) {
                    if (mode == 1 && isDownloaded(insUrl)) {
                        deleteDownloaded(insUrl)
                    }
                } else if (isDownloaded(insUrl)) {
                    ToastHelper.showToast(getString(R.string.av))
                    return
                }
                linkParser?.resolve(url)
                showLoading()
            }
            return
        }
        StringDecoder.decode("", "")
        StringBuilder().append(StringDecoder.decode("", ""))
            .append(InSaver.instance().parsing)
            .append(StringDecoder.decode("", "")).append(pendingLoad)
        if (InSaver.instance().isVip) {
            pasteQueue.add(url)
            StringDecoder.decode("", "")
            StringBuilder().append(StringDecoder.decode("", ""))
                .append(pasteQueue.size)
            updateWaitCount()
        } else {
            ToastHelper.showToast(getString(R.string.gd))
        }
    }

    /**
     * Used only by the throttled progress callback; itemPercent is the current task's own 0 to 100
     * value.
     */
    private fun totalProgress(itemPercent: Float): Float {
        return finishedProgress() + itemPercent / totalCount
    }

    /**
     * The first UI block posts ShowDownloadAdEvent, makes sure the app directory exists and closes
     * the loading pop. The map and database inserts then run on the calling thread. The second UI
     * block resets the counters, hands the tasks to DownloadTaskHelper, fills the preview from the
     * first item and sets pendingLoad. For an empty list, itemMap is only cleared and nothing is
     * queued.
     */
    internal fun startDownload(list: List<InsItem>) {
        ThreadUtils.runOnUiThread {
            EventBus.getDefault().post(ShowDownloadAdEvent())
            val dir = StorageDirs.appDirectory
            if (!dir.exists()) {
                dir.mkdirs()
            }
            dismissLoading()
        }
        val map = itemMap
        if (map != null) {
            map.clear()
        } else {
            itemMap = HashMap()
        }
        val tasks = ArrayList<ItemTask>()
        val taskItems = ArrayList<VideoTaskItem>()
        for (item in list) {
            // Two items with the same itemUrl share one map entry but still create two tasks, and
            // both count toward totalCount.
            itemMap?.put(item.itemUrl, item)
            InSaverDataBase.instance().insItemDao().insert(item)
            val task = ItemTask()
            task.insItem = item
            task.key = item.itemUrl
            tasks.add(task)
            val taskItem = VideoTaskItem(item.itemUrl)
            // Each task is grouped under the item's insUrl.
            taskItem.groupName = item.insUrl
            taskItems.add(taskItem)
        }
        ThreadUtils.runOnUiThread {
            try {
                if (!tasks.isEmpty()) {
                    // The counters are reset before the tasks are added, so the ending callbacks
                    // count against the new batch size.
                    totalCount = taskItems.size
                    successCount = 0
                    failedCount = 0
                    DownloadTaskHelper.addTasks(taskItems)
                    findView<ConstraintLayout>(Ids.layoutCurrentDownInfo)!!.show()
                    findView<ImageView>(Ids.ivThumb)?.let { ImageLoader.loadRoundedImage(it, list[0].thumbUrl, 8, R.drawable.gj) }
                    findView<TextView>(Ids.tvUserName)?.text =
                        if (TextUtils.isEmpty(list[0].userName)) getString(R.string.app_name)
                        else list[0].userName
                    findView<ImageView>(Ids.ivAvatar)?.let { ImageLoader.loadImage(it, list[0].profileUrl, R.mipmap.f) }
                    // The ring is hidden, set to 0 and shown again, while downloadProgress is
                    // reset to 0 to match.
                    findView<CircleProgress>(Ids.circleProgress)?.hide()
                    findView<CircleProgress>(Ids.circleProgress)?.setProgress(0.0F)
                    findView<ImageView>(Ids.ivPlay)?.hide()
                    findView<TextView>(Ids.ivCount)?.text = tasks.size.toString()
                    findView<CircleProgress>(Ids.circleProgress)?.show()
                    downloadProgress = 0.0F
                    findView<RelativeLayout>(Ids.rlComment)?.hide()
                    pendingLoad = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * One second after an app-resume event, when autoParseMode is 1 and the tracker is absent or
     * reports an active id other than -1, the clipboard is checked. A supported URL there is
     * cleared from the clipboard and parsed; otherwise the pending shared link is tried. Unlike
     * onResume, this is not gated by showOnboarding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppResumeEvent(event: AppResumeEvent) {
        activity?.window?.decorView?.postDelayed({
            if (InSaver.instance().autoParseMode == 1) {
                val tracker = AppLifecycleTracker.INSTANCE
                if (tracker == null || tracker.getActiveId() != -1) {
                    val text = ClipboardUtils.getText()?.toString()?.trim()
                    if (!TextUtils.isEmpty(text)) {
                        if (text != null) {
                            if (RegexUtils.isURL(text) && LinkRules.isSupported(text)) {
                                ClipboardUtils.clear()
                                findView<EditText>(Ids.etInput)?.setText(text)
                                EventBus.getDefault().post(PurchaseStubB())
                                parseUrl(text)
                                try {
                                    KeyboardUtils.hideSoftInput(findView<EditText>(Ids.etInput)!!)
                                    findView<EditText>(Ids.etInput)?.clearFocus()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                handleSharedUrl()
                            }
                        }
                    } else {
                        handleSharedUrl()
                    }
                }
            }
        }, 1000L)
    }

    /**
     * Undoes what initView and initListeners registered. Clearing the global listener stops
     * download callbacks from reaching this fragment's counters.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        DownloadManager.getInstance().setGlobalListener(null)
        accountListener?.let { AccountStore.getInstance().removeListener(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        // Reloads the current account before loadAvatar reads it.
        InSaver.instance().account = AccountSwitcher.getCurrentAccount()
        loadAvatar()
    }

    override fun onPause() {
        super.onPause()
        try {
            // The !! inside try turns a missing view into a printed stack trace instead of a
            // crash.
            KeyboardUtils.hideSoftInput(findView<EditText>(Ids.etInput)!!)
            findView<EditText>(Ids.etInput)?.clearFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostDownloadEvent(event: PostDownloadEvent) {
        // Empty links are ignored. A URL that LinkRules supports is parsed exactly as a pasted
        // one; anything else falls back to the pending shared link.
        if (!TextUtils.isEmpty(event.url)) {
            val url = event.url
            if (url != null) {
                if (RegexUtils.isURL(url) && LinkRules.isSupported(url)) {
                    ClipboardUtils.clear()
                    findView<EditText>(Ids.etInput)?.setText(url)
                    EventBus.getDefault().post(PurchaseStubB())
                    parseUrl(url)
                } else {
                    handleSharedUrl()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordItemEmptyEvent(event: RecordItemEmptyEvent) {
        // The preview is hidden only when the emptied record's insUrl matches the first item of
        // the current batch.
        val map = itemMap
        if (map != null) {
            val url = event.insUrl
            val values = map.values
            if (url == values.toMutableList()[0].insUrl) {
                findView<ConstraintLayout>(Ids.layoutCurrentDownInfo)?.hide()
                findView<RelativeLayout>(Ids.rlComment)?.hide()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        StringDecoder.decode("", "")
        // Only while showOnboarding is set: after one second the clipboard is checked with the
        // same rules as onAppResumeEvent, with the pending shared link as the fallback.
        if (InSaver.instance().showOnboarding) {
            val tracker = AppLifecycleTracker.INSTANCE
            if ((tracker == null || tracker.getActiveId() != -1) && InSaver.instance().autoParseMode == 1) {
                ThreadUtils.runOnUiThreadDelayed({
                    val text = ClipboardUtils.getText()?.toString()?.trim()
                    if (!TextUtils.isEmpty(text)) {
                        if (text != null) {
                            if (RegexUtils.isURL(text) && LinkRules.isSupported(text)) {
                                ClipboardUtils.clear()
                                findView<EditText>(Ids.etInput)?.setText(text)
                                EventBus.getDefault().post(PurchaseStubB())
                                parseUrl(text)
                                try {
                                    KeyboardUtils.hideSoftInput(findView<EditText>(Ids.etInput)!!)
                                    findView<EditText>(Ids.etInput)?.clearFocus()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                handleSharedUrl()
                            }
                        }
                    } else {
                        handleSharedUrl()
                    }
                }, 1000L)
            }
        }
    }

    /**
     * Only hides the two ad containers; ad views already attached are not removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipSuccessEvent(event: VipSuccessEvent) {
        findView<RelativeLayout>(Ids.layoutBannerPlaceHolder)?.hide()
        findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
    }

    /**
     * Wires the input, paste, download and account controls. The paste button only fills the
     * input; parsing starts from the download button or the keyboard's Go action.
     */
    fun initListeners() {
        findView<TextView>(Ids.tvPaste)?.singleClick(500L) {
            val text = ClipboardUtils.getText()?.toString()?.trim()
            if (!TextUtils.isEmpty(text)) {
                findView<EditText>(Ids.etInput)?.setText(text)
            }
        }
        findView<TextView>(Ids.tvDownload)?.singleClick(500L) {
            val text = findView<EditText>(Ids.etInput)?.text?.toString()?.trim()
            // The text is trimmed, so a blank input never reaches parseUrl.
            if (text != null && !TextUtils.isEmpty(text)) {
                parseUrl(text)
            }
        }
        findView<ImageView>(Ids.ivUserAvatar)?.singleClick(500L) {
            if (InSaver.instance().account == null) {
                showLoginPop()
            }
        }
        // The listener is stored through also, so onDestroyView can remove the same instance. An
        // account change reloads the account, closes the login pop and refreshes the avatar; an
        // account update only refreshes the avatar.
        AccountStore.getInstance().addListener(object : AccountStore.AccountListener {
            override fun onAccountChanged() {
                InSaver.instance().account = AccountSwitcher.getCurrentAccount()
                this@HomeFragment.dismissLoginPop()
                this@HomeFragment.refreshAvatar()
            }

            override fun onAccountUpdated() {
                this@HomeFragment.refreshAvatar()
            }
        }.also { accountListener = it })
        findView<ImageView>(Ids.ivHelp)!!.singleClick(500L) {
            val context = context
            if (context != null) {
                if (helpPop == null) {
                    helpPop = HelpPop(context)
                }
                helpPop?.showPopupWindow()
            }
        }
        findView<ImageView>(Ids.ivInstagram)!!.singleClick(500L) {
            // Opens the app with that package name when a launch intent exists; otherwise the tap
            // does nothing.
            context?.packageManager?.getLaunchIntentForPackage("com.instagram.android")?.let {
                startActivity(it)
            }
        }
        findView<EditText>(Ids.etInput)!!.addTextChangedListener(object : TextWatcher {
            // The clear icon is shown only while the trimmed text is non-empty; null text also
            // hides it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        findView<ImageView>(Ids.ivClear)!!.hide()
                    } else {
                        findView<ImageView>(Ids.ivClear)!!.show()
                    }
                    return
                }
                findView<ImageView>(Ids.ivClear)!!.hide()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // The Go action hides the keyboard and clicks the download button. The listener returns
        // true for every action, so other editor actions are consumed too.
        findView<EditText>(Ids.etInput)!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                try {
                    KeyboardUtils.hideSoftInput(findView<EditText>(Ids.etInput)!!)
                    findView<EditText>(Ids.etInput)?.clearFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                findView<TextView>(Ids.tvDownload)!!.performClick()
            }
            true
        }
        findView<ImageView>(Ids.ivClear)!!.singleClick(500L) {
            findView<EditText>(Ids.etInput)?.setText("")
        }
        // Wraps the current batch in a RecordItem so IntentSharer can open its link. Nothing
        // happens when itemMap is null or empty.
        findView<ImageView>(Ids.ivPlay)?.singleClick(500L) {
            val items = itemMap?.values?.toMutableList()
            if (!items.isNullOrEmpty()) {
                val record = RecordItem()
                record.items = items
                context?.let { context -> IntentSharer.openInsLink(context, record) }
            }
        }
        // Opens the options pop for the current batch, anchored to the tapped view.
        findView<ImageView>(Ids.ivMore)?.singleClick(500L) { view ->
            val items = itemMap?.values?.toMutableList()
            if (!items.isNullOrEmpty()) {
                val record = RecordItem()
                record.items = items
                showRecordMorePop(view, record)
            }
        }
        // The VIP icon's visibility follows VipEntry.isEnabled when the listeners are set up.
        if (VipEntry.isEnabled()) {
            findView<ImageView>(Ids.ivVip)?.show()
        } else {
            findView<ImageView>(Ids.ivVip)?.hide()
        }
        findView<ImageView>(Ids.ivVip)?.singleClick(500L) {
            context?.let { context -> VipEntry.open(context) }
        }
        findView<ImageView>(Ids.ivSetting)?.singleClick(500L) {
            (activity as? MainActivity)?.openSettings()
        }
        findView<ImageView>(Ids.ivCloseComment)?.setOnClickListener {
            findView<RelativeLayout>(Ids.rlComment)?.hide()
        }
        // Each tap creates a new RatePop or FeedBackPop; these are not reused.
        findView<TextView>(Ids.tvYes)?.setOnClickListener {
            if (ActivityUtils.isActivityAlive(context)) {
                RatePop(requireContext()).showPopupWindow()
            }
        }
        findView<TextView>(Ids.tvNo)?.setOnClickListener {
            if (ActivityUtils.isActivityAlive(context)) {
                FeedBackPop(requireContext()).showPopupWindow()
            }
        }
    }

    /**
     * Created once with bottom gravity and reused. Without a context nothing is shown.
     */
    private fun showLoginPop() {
        val context = context
        if (context != null) {
            if (loginPop == null) {
                LoginPop(context).also { loginPop = it }.setGravity(Gravity.BOTTOM)
            }
            loginPop?.showPopupWindow()
        }
    }

    /**
     * Posts the fallback request built by FallbackApi. A non-null body is passed as the payload to
     * requestSaveFrom on the UI thread. A failure or a null body goes back to
     * parseListener.onError with a decoded message.
     */
    private fun requestFallback(url: String) {
        HttpClient.getInstance().post(
            FallbackApi.endpoint(), FallbackApi.requestBody(url), FallbackApi.requestHeaders(),
            object : HttpClient.Callback {
                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    parseListener.onError(url, StringDecoder.decode("", ""))
                }

                override fun onSuccess(call: Call?, response: Response?, body: String?) {
                    if (body != null) {
                        ThreadUtils.runOnUiThread { requestSaveFrom(body, url) }
                    } else {
                        StringDecoder.decode("", "")
                        parseListener.onError(url, StringDecoder.decode("", ""))
                    }
                }
            })
    }

    /**
     * Returns true only when some stored row for insUrl has a non-empty path to an existing file.
     * Example: rows remain but their files were deleted, so the result is false and the link can
     * be downloaded again.
     */
    fun isDownloaded(insUrl: String): Boolean {
        val list = InSaverDataBase.instance().insItemDao().queryByInsUrl(insUrl)
        if (list == null || list.isEmpty()) {
            return false
        }
        for (i in 0 until list.size) {
            val item = list[i]
            if (!TextUtils.isEmpty(item.filePath) && FileUtils.isFileExists(item.filePath)) {
                return true
            }
        }
        return false
    }

    /**
     * Follows the same gating as loadBannerAd, but uses home_native_id and shows a loading
     * indicator first. MAX loads a 300x250 dp MREC with one delayed retry, LevelPlay loads a
     * RECTANGLE banner, and Google loads a native ad into a TemplateView.
     */
    @Synchronized
    fun loadNativeAd() {
        try {
            val model = GsonUtils.fromJson(SettingsReader.getStoredValue(), AdConfigModel::class.java)
            if (!InSaver.instance().isVip) {
                if (model?.data != null) {
                    val ad = model.data.ad
                    if (ad != null) {
                        val identity = ad.identity
                        if (identity != null && !TextUtils.isEmpty(identity.home_native_id) && model.data.ad.enable != 0) {
                            findView<LinearLayout>(Ids.mrecLoading)?.show()
                            findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.show()
                            StringDecoder.decode("", "")
                            StringBuilder()
                                .append(StringDecoder.decode("", ""))
                                .append(model.data.ad.identity.home_native_id)
                            // The activity is captured so that the delayed retry and the native
                            // callback can check it is still alive.
                            val hostActivity = activity
                            if (hostActivity != null) {
                                if (model.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                                    MaxAdView(model.data.ad.identity.home_native_id, MaxAdFormat.MREC, context)
                                        .also { mrecAdView = it }
                                        .setListener(object : MaxAdViewAdListener {
                                            override fun onAdClicked(ad: MaxAd?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                            }

                                            override fun onAdCollapsed(ad: MaxAd?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                            }

                                            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                                StringBuilder()
                                                    .append(StringDecoder.decode("", "")).append(error?.message)
                                                // 只重试一次
                                                if (nativeRetryCount < 1) {
                                                    nativeRetryCount += 1
                                                    ThreadUtils.runOnUiThreadDelayed({
                                                        if (ActivityUtils.isActivityAlive(hostActivity)) {
                                                            mrecAdView?.loadAd()
                                                        }
                                                    }, 2000L)
                                                } else {
                                                    findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
                                                }
                                            }

                                            override fun onAdDisplayed(ad: MaxAd?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                            }

                                            override fun onAdExpanded(ad: MaxAd?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                            }

                                            override fun onAdHidden(ad: MaxAd?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                            }

                                            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                                StringBuilder()
                                                    .append(StringDecoder.decode("", "")).append(error?.message)
                                                if (nativeRetryCount < 1) {
                                                    nativeRetryCount += 1
                                                    ThreadUtils.runOnUiThreadDelayed({
                                                        if (ActivityUtils.isActivityAlive(hostActivity)) {
                                                            mrecAdView?.loadAd()
                                                        }
                                                    }, 2000L)
                                                } else {
                                                    findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
                                                }
                                            }

                                            override fun onAdLoaded(ad: MaxAd?) {
                                                StringDecoder.decode("", "")
                                                StringDecoder.decode("", "")
                                                findView<FrameLayout>(Ids.nativeAdLayout)?.show()
                                                findView<LinearLayout>(Ids.mrecLoading)?.hide()
                                            }
                                        })
                                    // Size params are set before addView, then read back to add
                                    // centre gravity without losing the size.
                                    mrecAdView?.layoutParams = FrameLayout.LayoutParams(
                                        SizeUtils.dp2px(300.0F),
                                        SizeUtils.dp2px(250.0F)
                                    )
                                    findView<FrameLayout>(Ids.nativeAdLayout)?.addView(mrecAdView)
                                    val params = mrecAdView?.layoutParams as FrameLayout.LayoutParams
                                    params.gravity = Gravity.CENTER
                                    mrecAdView?.layoutParams = params
                                    mrecAdView?.startAutoRefresh()
                                    mrecAdView?.loadAd()
                                    return
                                }
                                // As in the banner, a new LevelPlay view is added on each run.
                                // Leaving the application and dismissing a screen both hide the
                                // container.
                                if (model.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                                    val banner = IronSource.createBanner(hostActivity, ISBannerSize.RECTANGLE)
                                    findView<FrameLayout>(Ids.nativeAdLayout)?.addView(banner)
                                    banner.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                                        override fun onAdClicked(info: AdInfo) {
                                            StringDecoder.decode("", "")
                                            StringDecoder.decode("", "")
                                        }

                                        override fun onAdLeftApplication(info: AdInfo) {
                                            StringDecoder.decode("", "")
                                            StringDecoder.decode("", "")
                                            findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
                                        }

                                        override fun onAdLoadFailed(error: IronSourceError) {
                                            StringDecoder.decode("", "")
                                            StringDecoder.decode("", "")
                                            findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
                                        }

                                        override fun onAdLoaded(info: AdInfo) {
                                            StringDecoder.decode("", "")
                                            StringDecoder.decode("", "")
                                            findView<FrameLayout>(Ids.nativeAdLayout)?.show()
                                            findView<LinearLayout>(Ids.mrecLoading)?.hide()
                                        }

                                        override fun onAdScreenDismissed(info: AdInfo) {
                                            StringDecoder.decode("", "")
                                            StringDecoder.decode("", "")
                                            findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
                                        }

                                        override fun onAdScreenPresented(info: AdInfo) {
                                            StringDecoder.decode("", "")
                                            StringDecoder.decode("", "")
                                        }
                                    })
                                    IronSource.loadBanner(banner, model.data.ad.identity.home_native_id)
                                    return
                                }
                                if (model.data.ad.identity.ad_mode == StringDecoder.decode("", "")) {
                                    val builder = AdLoader.Builder(hostActivity, model.data.ad.identity.home_native_id)
                                    builder.forNativeAd { nativeAd ->
                                        StringDecoder.decode("", "")
                                        StringDecoder.decode("", "")
                                        // If the activity is no longer alive when the ad arrives,
                                        // the ad is destroyed and not shown.
                                        if (!ActivityUtils.isActivityAlive(hostActivity)) {
                                            nativeAd.destroy()
                                            return@forNativeAd
                                        }
                                        val style = NativeTemplateStyle.Builder().build()
                                        findView<TemplateView>(Ids.templateView)?.setStyles(style)
                                        findView<TemplateView>(Ids.templateView)?.setNativeAd(nativeAd)
                                        // The native template replaces the MREC frame in the same
                                        // container.
                                        findView<RelativeLayout>(Ids.templateRoot)?.show()
                                        findView<FrameLayout>(Ids.nativeAdLayout)?.hide()
                                        findView<LinearLayout>(Ids.mrecLoading)?.hide()
                                    }
                                    // Video starts muted, and the Mintegral extras below also
                                    // request mute.
                                    val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
                                    val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions)
                                        .build()
                                    builder.withNativeAdOptions(adOptions)
                                    val loader = builder.withAdListener(object : AdListener() {
                                        override fun onAdFailedToLoad(error: LoadAdError) {
                                            findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
                                        }
                                    }).build()
                                    val mintegralExtras = MintegralExtrasBuilder().setMute(true).build()
                                    val pangleExtras = PangleExtrasBuilder().build()
                                    val request = AdRequest.Builder()
                                        .addNetworkExtrasBundle(MintegralMediationAdapter::class.java, mintegralExtras)
                                        .addNetworkExtrasBundle(PangleMediationAdapter::class.java, pangleExtras).build()
                                    loader.loadAd(request)
                                    return
                                }
                            }
                            // Reached when ad_mode matched no branch or the activity was null; the
                            // loading indicator and container stay shown.
                            return
                        }
                    }
                }
            }
            findView<RelativeLayout>(Ids.layoutHomeNativeHolder)?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must run before parseUrl can resolve anything; each call replaces the resolver.
     */
    fun initParser() {
        linkParser = UrlResolver(parseListener)
    }

    /**
     * Created lazily with centre gravity, and only when a context exists. It is shown only if it
     * is not already showing, so repeated calls do not stack.
     */
    fun showLoading() {
        if (loadingPop == null) {
            val context = context
            if (context != null) {
                LoadingPop(context).also { loadingPop = it }.setGravity(Gravity.CENTER)
            }
        }
        val pop = loadingPop
        if (pop != null && !pop.isShowing) {
            loadingPop?.showPopupWindow()
        }
    }

    /**
     * Runs on the caller's thread, unlike refreshAvatar. It needs an account, a context and a live
     * activity, and loads image_url without the empty check.
     */
    fun loadAvatar() {
        val account = InSaver.instance().account
        val context = context
        if (account != null && context != null && ActivityUtils.isActivityAlive(context)) {
            Glide.with(context)
                .load(account.image_url)
                .transform(avatarTransform)
                .error(R.drawable.dr)
                .into(findView<ImageView>(Ids.ivUserAvatar)!!)
        }
    }

    /**
     * Removes every existing file recorded for insUrl, then all of its rows, including rows whose
     * files were already gone.
     */
    fun deleteDownloaded(insUrl: String) {
        val list = InSaverDataBase.instance().insItemDao().queryByInsUrl(insUrl)
        if (list != null && !list.isEmpty()) {
            for (i in 0 until list.size) {
                val item = list[i]
                if (!TextUtils.isEmpty(item.filePath) && FileUtils.isFileExists(item.filePath)) {
                    FileUtils.delete(item.filePath)
                }
            }
            InSaverDataBase.instance().insItemDao().deleteByInsUrl(insUrl)
        }
    }

    /**
     * The reused pop gets new items and a new listener on each call. The user's selection goes
     * straight to startDownload.
     */
    fun showStoryEnsurePop(list: List<InsItem>) {
        val context = context
        if (context != null) {
            if (storyEnsurePop == null) {
                storyEnsurePop = StoryEnsurePop(context)
            }
            storyEnsurePop?.setGravity(Gravity.BOTTOM)
            storyEnsurePop?.bindItems(list)
            storyEnsurePop?.setSelectListener(object : StoryEnsurePop.SelectListener {
                override fun onSelect(list: List<InsItem>) {
                    startDownload(list)
                }
            })
            storyEnsurePop?.showPopupWindow()
        }
    }

    /**
     * Second step of the fallback. It sends the payload and the original link as JSON, then turns
     * the reply into InsItems on the main thread. Every failure ends in parseListener.onError with
     * the original link.
     */
    private fun requestSaveFrom(payload: String, url: String) {
        val params = HashMap<String, String>()
        params[StringDecoder.decode("", "")] = payload
        params[StringDecoder.decode("", "")] = url
        val service = ApiClient.getInstance().getApiService()
        val path = StringDecoder.decode("", "")
        val headers = DeviceInfoHeaders.getHeaders()
        val body = HttpClient.getInstance().jsonBody(params)
        service.postPayload(path, headers, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    parseListener.onError(url, StringDecoder.decode("", ""))
                }

                override fun onNext(result: String) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            val beans: List<SaveFromParseBean>? = GsonUtils.fromJson(
                                result,
                                object : TypeToken<List<SaveFromParseBean>>() {}.type
                            )
                            // Each bean's first url entry gives the item URL and extension; index
                            // follows the response order, and every item shares the original link
                            // as insUrl. One empty item URL aborts the whole batch with onError.
                            if (beans != null && !beans.isEmpty()) {
                                val items = ArrayList<InsItem>()
                                for (i in 0 until beans.size) {
                                    val item = InsItem()
                                    item.index = i
                                    item.thumbUrl = beans[i].thumb
                                    item.itemUrl = beans[i].url[0].url
                                    if (TextUtils.isEmpty(item.itemUrl)) {
                                        parseListener.onError(url, StringDecoder.decode("", ""))
                                        return
                                    }
                                    val ext = beans[i].url[0].ext
                                    // isVideo is true when the extension contains the decoded
                                    // token.
                                    item.isVideo = ext.contains(StringDecoder.decode("", ""))
                                    item.insUrl = url
                                    item.createTime = System.currentTimeMillis()
                                    items.add(item)
                                }
                                parseListener.onItems(items, url, StringDecoder.decode("", ""))
                            } else {
                                parseListener.onError(url, StringDecoder.decode("", ""))
                            }
                        } catch (e: Exception) {
                            // When the reply does not parse as a list, it is parsed as a single
                            // object, giving a one-item batch with index 0.
                            e.printStackTrace()
                            // 列表解析失败时按单个对象解析
                            try {
                                val bean = GsonUtils.fromJson(result, SaveFromParseBean::class.java)
                                if (bean != null && bean.url != null) {
                                    if (!bean.url.isEmpty()) {
                                        val items = ArrayList<InsItem>()
                                        val item = InsItem()
                                        item.index = 0
                                        item.thumbUrl = bean.thumb
                                        item.itemUrl = bean.url[0].url
                                        if (TextUtils.isEmpty(item.itemUrl)) {
                                            parseListener.onError(url, StringDecoder.decode("", ""))
                                            return
                                        }
                                        val ext = bean.url[0].ext
                                        item.isVideo = ext.contains(StringDecoder.decode("", ""))
                                        item.insUrl = url
                                        item.createTime = System.currentTimeMillis()
                                        items.add(item)
                                        parseListener.onItems(items, url, StringDecoder.decode("", ""))
                                        return
                                    }
                                }
                                // Reached when the single object is null or has an empty url list.
                                parseListener.onError(url, StringDecoder.decode("", ""))
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                parseListener.onError(url, StringDecoder.decode("", ""))
                            }
                        }
                    } else {
                        parseListener.onError(url, StringDecoder.decode("", ""))
                    }
                }

                // The subscription's Disposable is not kept, so the request is not cancelled when
                // the view goes away.
                override fun onComplete() {}

                override fun onSubscribe(disposable: Disposable) {}
            })
    }

    /**
     * Options are routed to IntentSharer, or to ConfirmPop and then deleteRecord. The pop opens
     * upward when the anchor's top plus an estimated 196 dp would pass the screen bottom. Example:
     * at 3x density, 196 dp is 588 px; an anchor at y=1500 on a 2000 px screen gives 2088 > 2000,
     * so the pop opens upward.
     */
    internal fun showRecordMorePop(view: View, record: RecordItem) {
        // Built on the application context, while the delete confirmation uses the fragment's
        // context.
        val popWindow = RecordMorePop(InSaver.appContext)
        popWindow.listener = object : RecordMorePop.OptionListener {
            override fun onShare() {
                val context = this@HomeFragment.context
                if (context != null) {
                    IntentSharer.shareRecordItems(context, record)
                }
            }

            override fun onCopy() {
                try {
                    // Copies the content of the first item only; a missing item or content goes to
                    // the catch block.
                    val content = record.items?.get(0)?.content
                    ClipboardUtils.copyText(content)
                    ToastHelper.showToast(this@HomeFragment.getString(R.string.cg))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onDelete() {
                val context = this@HomeFragment.context
                if (context != null) {
                    val popConfirm = ConfirmPop(context)
                    popConfirm.setGravity(Gravity.CENTER)
                    popConfirm.setTitleAndContent(getString(R.string.cm), "")
                    popConfirm.setOnConfirmClickListener { deleteRecord(record) }
                    popConfirm.showPopupWindow()
                }
            }

            override fun onRepost() {
                val context = this@HomeFragment.context
                if (context != null) {
                    IntentSharer.shareFilteredItems(context, record)
                }
            }

            override fun onOpen() {
                val context = this@HomeFragment.context
                if (context != null) {
                    IntentSharer.openInsLink(context, record)
                }
            }
        }
        val itemPos = IntArray(2)
        view.getLocationOnScreen(itemPos)
        val showTopH = SizeUtils.dp2px(196.0F)
        popWindow.setPopupGravityMode(
            BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE,
            BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR
        )
        // 下方空间不足时向上弹出
        if (itemPos[1] + showTopH > ScreenUtils.getScreenHeight()) {
            popWindow.setPopupGravity(Gravity.END or Gravity.TOP)
        } else {
            popWindow.setPopupGravity(Gravity.END or Gravity.BOTTOM)
        }
        popWindow.showPopupWindow(view)
    }

    /**
     * The badge shows the number of waiting links and is hidden when the queue is empty.
     */
    private fun updateWaitCount() {
        if (pasteQueue.size > 0) {
            findView<TextView>(Ids.tvWaitCount)?.text = pasteQueue.size.toString()
            findView<TextView>(Ids.tvWaitCount)?.show()
        } else {
            findView<TextView>(Ids.tvWaitCount)?.hide()
        }
    }

    fun dismissLoading() {
        loadingPop?.dismiss()
    }

    /**
     * Reloads the account only; the avatar is not redrawn.
     */
    fun refreshAccount() {
        InSaver.instance().account = AccountSwitcher.getCurrentAccount()
    }

    fun refreshData() = refreshAvatar()

    fun clearInput() {
        findView<EditText>(Ids.etInput)?.setText("")
    }

    fun hidePreview() {
        findView<ConstraintLayout>(Ids.layoutCurrentDownInfo)?.hide()
    }
}
