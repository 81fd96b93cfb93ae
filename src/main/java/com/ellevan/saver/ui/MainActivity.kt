/*
 * Runs the app's three-tab main screen and starts most background work at launch. onCreate shows
 * the first tab, reads any share intent, registers the Play update launcher, starts the ad loads,
 * fetches the ad config and update info, checks for a Play update and verifies the current
 * account. Tabs are fragments placed in one container; selectTab and hideCurrentFragment show and
 * hide them using selectedTab and visibleTab. Each ad load parses the stored config into
 * AdConfigModel and picks one of three SDKs by ad_mode. The EventBus handlers later show the
 * loaded ads, switch tabs or toggle full screen.
 */
package com.ellevan.saver.ui

import adevent.LoadTikTokAdEvent
import adevent.ShowDownloadAdEvent
import adevent.ShowDownloadCompleteAdEvent
import adevent.ShowExitTiktokAdEvent
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.view.Gravity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentTransaction
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ironsource.mediationsdk.IronSource
import com.ellevan.saver.InSaver
import com.ellevan.saver.base.BaseActivity
import com.ellevan.saver.bean.api.AdConfigModel
import com.ellevan.saver.bean.api.BaseBean
import com.ellevan.saver.bean.api.UpdateBean
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.Account
import com.ellevan.saver.pop.ConfirmPop
import com.ellevan.saver.pop.UpdatePop
import com.ellevan.saver.ui.account.ManagerAccountFragment
import com.ellevan.saver.ui.fragment.BrowserFragment
import com.ellevan.saver.ui.fragment.HomeFragment
import com.ellevan.saver.ui.fragment.RecordFragment
import com.vungle.mediation.VungleExtrasBuilder
import com.vungle.mediation.VungleInterstitialAdapter
import app.strings.ApiEndpoints
import app.strings.DeviceInfoHeaders
import app.strings.SessionEndpoints
import app.strings.StringDecoder
import event.AccountInvalidEvent
import event.HideCustomViewEvent
import event.LoginSuccessEvent
import event.ShowBrowserFragmentEvent
import event.ShowCustomViewEvent
import event.ShowHomeEvent
import insta.mate.saver.story.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.SocketTimeoutException
import kotlinx.android.synthetic.main.a4.*
import listener.AccountActionListener
import listener.AddAccountCallback
import app.DownloadManager
import app.media.MediaFileUtils
import app.network.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.HttpException
import app.util.AccountStore
import app.util.AccountSwitcher
import app.util.SettingsReader
import app.util.ToastHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.gson.reflect.TypeToken
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import app.billing.purchase.PurchaseStubD

class MainActivity : BaseActivity() {
    private var tag = MainActivity::class.java.simpleName

    /**
     * Index most recently passed to selectTab. onCreate passes it to selectTab, so a new instance
     * starts on tab 0.
     */
    private var selectedTab: Int = 0
    /**
     * Index of the tab on screen. It starts at -1, so the first selectTab hides nothing. selectTab
     * copies selectedTab here only after hideCurrentFragment has used the old value.
     */
    private var visibleTab: Int = -1
    /**
     * A tab's fragment is created on its first selection and kept afterwards, so a hidden tab
     * keeps its state. Null means that tab has never been opened.
     */
    private var homeFragment: HomeFragment? = null
    private var browserFragment: BrowserFragment? = null
    private var recordFragment: RecordFragment? = null
    private var accountFragment: ManagerAccountFragment? = null

    /**
     * Google interstitials. Each stays null until its load callback succeeds and goes back to null
     * when loading fails. The download ones are also cleared when dismissed or when they fail to
     * show, so null means the next show request must start a load.
     */
    private var downloadInterstitial: InterstitialAd? =  null
    var historyInterstitial: InterstitialAd? =  null
    var exitInterstitial: InterstitialAd? =  null

    private var downloadCompleteInterstitial: InterstitialAd? =  null

    /**
     * MAX interstitials. Each load call builds a new object here, and the show paths check isReady
     * before calling showAd.
     */
    private var historyAd: MaxInterstitialAd? = null
    private var downloadAd: MaxInterstitialAd? = null

    private var downloadCompleteAd: MaxInterstitialAd? = null

    private var detailAd: MaxInterstitialAd? = null


    /**
     * Time of the last back press that showed the exit hint. A second press within 2000 ms leaves
     * the screen.
     */
    private var lastBackPressTime = 0L

    /**
     * Text from the latest share intent, set by handleIntent. If the text has several lines, this
     * holds the first line that RegexUtils accepts as a URL.
     */
    var sharedText: String? = null

    fun pendingShareUrl(): String? = sharedText

    fun setPendingShareUrl(url: String) {
        sharedText = url
    }

    fun openSettings() {
        startActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * Built on first use, so onResume and checkForAppUpdate share one manager.
     */
    private val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }

    /**
     * Assigned in onCreate before checkForAppUpdate is first called. Calling checkForAppUpdate
     * earlier would read an uninitialized lateinit property once Play reports an update.
     */
    private lateinit var updateLauncher : ActivityResultLauncher<IntentSenderRequest>

    /**
     * Passed to the account dialog built in showManagerAccount. Removing an account needs no work
     * here. Selecting one makes it current through AccountSwitcher, then asks the home fragment,
     * if it exists, to refresh its account and its data.
     */
    private val accountChangeListener = object : AccountActionListener {
        override fun onAccountRemoved(account: Account) {}

        override fun onAccountSelected(account: Account) {

            AccountSwitcher.setCurrentAccount(account)

            homeFragment?.refreshAccount()
            homeFragment?.refreshData()
        }
    }

    /**
     * Opens the browser tab to add another account, unless three accounts already exist
     * or the device lacks the required system feature.
     */
    private val addAccountListener = object : AddAccountCallback {
        override fun onAddAccount() {

            // Loads every stored account only to count them, on the calling thread. Only a count
            // of exactly 3 stops the add.
            val accountSize = InSaverDataBase.getInstance().accountDao().getAll().size
            if (accountSize == 3){
                return

            }else {
                // The feature name is decoded at run time. The switch to the browser tab goes
                // through an event, so onShowBrowserFragmentEvent updates the navigation bar and
                // calls selectTab(1).
                if (packageManager.hasSystemFeature(StringDecoder.decode("", ""))) {
                    EventBus.getDefault().post(ShowBrowserFragmentEvent())
                } else {
                    ToastHelper.showToast(getString(R.string.fy))
                }

            }

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.a4
    }

    override fun autoInitStatusBar(): Boolean {
        return true
    }

    override fun initEventBus(): Boolean {
        return true
    }

    /**
     * Tints the bottom navigation icons with a two-state list. Checked items get the first color;
     * the negated attribute matches every item that is not checked and gets the second.
     */
    override fun initView() {

        // 自定义颜色列表
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),  // 选中状态
                intArrayOf(-android.R.attr.state_checked)  // 未选中状态
            ),
            intArrayOf(
                getColor(R.color.ad),  // 选中颜色
                getColor(R.color.fr)   // 未选中颜色
            )
        )

        navigation?.itemIconTintList = colorStateList

    }

    override fun initListener() {
        // Maps the three menu ids to tab indexes 0, 1 and 2. Returning true keeps the tapped item
        // selected. Only the third item also tries to show the history interstitial, after the tab
        // switch.
        navigation?.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.k5 -> {
                    selectTab(0)
                }
                R.id.k3 -> {
                    selectTab(1)
                }
                R.id.k6 -> {
                    selectTab(2)

                    showHistoryAd()
                }
            }
            true
        }
    }
    /**
     * Back handling has three levels. First, pop the fragment back stack when it holds more than
     * one entry. Next, let the browser go back in its own history. Last, require two presses
     * within two seconds before leaving.
     */
    override fun onBackPressed() {

        // The test is greater than one, not greater than zero, so with a single back-stack entry
        // the press falls through to the tab logic.
        if (supportFragmentManager.backStackEntryCount > 1) {

            supportFragmentManager.popBackStack()

        }else {
            // Applies only while the k3 item (tab 1) is selected and the browser fragment exists.
            // Returning here also skips the exit hint and leaves lastBackPressTime unchanged.
            if (navigation.selectedItemId == R.id.k3) {
                browserFragment?.let {
                    if (it.canGoBack() == true){
                        it.goBack()

                        return
                    }
                }
            }

            // Example: a press at 10000 ms after one at 9000 ms is 1000 ms apart, so the activity
            // closes. A press at 12500 ms is 3500 ms apart, so the hint shows again and the timer
            // restarts. The first press always shows the hint, because lastBackPressTime starts at
            // 0.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                val toast = getString(R.string.dj)
                ToastHelper.showToast(toast)
                lastBackPressTime = System.currentTimeMillis()
            } else {
                super.onBackPressed()

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DownloadManager.getInstance().initialize()

        // Runs before handleIntent so homeFragment is already assigned when handleIntent calls
        // clearInput and hidePreview on it.
        selectTab(selectedTab)

        handleIntent(intent)

        // Registered in onCreate, because the Activity Result API requires registration before the
        // activity starts. Any result other than RESULT_OK, such as a cancelled or failed update,
        // runs checkForAppUpdate again. While an immediate update stays available, that reopens
        // the flow.
        updateLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()) { result: ActivityResult ->
            if (result.resultCode != RESULT_OK) {
                // If the update is cancelled or fails, check for the update again.
                checkForAppUpdate()
            }
        }

        // These three loads use the config already stored. fetchRemoteConfig runs asynchronously,
        // so a newly fetched config only affects load calls made after it is saved.
        loadHistoryAd()
        loadDownloadCompleteAd()
        loadDownloadAd()
        fetchRemoteConfig()
        fetchUpdateInfo()
        checkForAppUpdate()
        verifyAccount()

        // The battery check needs API 23. While the app is still under battery optimization,
        // openAppInMarket runs at most once per 24 hours. Example: a last prompt at 0 and a
        // current time of 86400001 ms exceed 86400000, so the prompt fires. The new time is stored
        // before the launch, so a failed launch still waits a full day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isBatteryUnrestricted()) {
                val currentTime = System.currentTimeMillis()
                val lastDialogTime = SPUtils.getInstance().getLong(SessionEndpoints.getLastBatteryPromptKey(), 0L)
                if (currentTime - lastDialogTime > 24 * 60 * 60 * 1000) {
                    SPUtils.getInstance().put(SessionEndpoints.getLastBatteryPromptKey(), currentTime)
                    openAppInMarket()
                }
            }
        }

    }

    /**
     * Routes on an int extra whose default is 11. The value 11, or any value other than 12, goes
     * through handleIntent. The value 12 restarts from SplashActivity and finishes this instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let {

            when (it.getIntExtra(StringDecoder.decode("", ""),11)){
                11 -> {
                    handleIntent(it)
                }
                12 -> {
                    // Restart from the splash screen, passing the extra along
                    val mainIntent = Intent(this, SplashActivity::class.java)

                    val pkgName = it.getStringExtra(StringDecoder.decode("", ""))

                    // The null check makes isEmpty reject only the empty string. The string extra
                    // is forwarded to the splash screen only when it is present and non-empty.
                    if (pkgName != null && !TextUtils.isEmpty(pkgName)) {
                        mainIntent.putExtra(StringDecoder.decode("", ""), pkgName)
                    }
                    LogUtils.dTag(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + pkgName
                    )

                    // startActivity comes first, then finish, so this instance does not stay in
                    // the task below the new splash screen.
                    startActivity(mainIntent)
                    finish()
                }
                else -> {
                    handleIntent(it)
                }
            }
        }

    }

    /**
     * Resumes an immediate update the app started that is still in progress, for example after the
     * user comes back. This path uses the activity and request-code overload, so its result
     * arrives through onActivityResult with code 1, not through updateLauncher.
     */
    override fun onResume() {
        super.onResume()
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    // If an in-app update is already running, resume the update.
                    appUpdateManager
                        .startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            1
                        )
                }
            }
    }

    /**
     * Starts the immediate update flow only when Play reports an available update that allows the
     * IMMEDIATE type. Its result goes to the updateLauncher callback registered in onCreate.
     */
    private fun checkForAppUpdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )
            }
        }

    }

    /**
     * Called from fetchUpdateInfo only when the server's version code is higher than the installed
     * one.
     */
    private fun showUpdatePop(updateBean: UpdateBean) {

        val popUpdate = UpdatePop(this)
        popUpdate.showUpdateInfo(updateBean)
        popUpdate.showPopupWindow()

    }

    /**
     * Loads the interstitial shown when the third tab is opened. Each guard returns silently: no
     * parsable config, a VIP user, missing data, ad or identity, an empty history_id, or enable
     * equal to 0. ad_mode then picks a MAX interstitial, the IronSource shared interstitial, or a
     * Google interstitial with Vungle extras. The whole body holds the activity's lock.
     */
    fun loadHistoryAd() {
        synchronized(this) {
            val adBean = GsonUtils.fromJson(
                SettingsReader.getStoredValue(),
                AdConfigModel::class.java
            )?: return

            if (InSaver.getInstance().isVip){
                return
            }

            if (adBean.data==null){
                return
            }

            if (adBean.data.ad==null){
                return
            }

            if (adBean.data.ad.identity==null ||TextUtils.isEmpty(adBean.data.ad.identity.history_id)) {
                return
            }
            if (adBean.data.ad.enable ==0) {
                return
            }

            StringDecoder.decode("", "")
            StringDecoder.decode("", "")

            // Each call builds a new MaxInterstitialAd and replaces historyAd, so an earlier
            // object that was already loaded is dropped.
            if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){
                historyAd = MaxInterstitialAd(
                    adBean.data.ad.identity.history_id,
                    this
                ).apply {
                    setListener(object :MaxAdListener{
                        override fun onAdLoaded(ad: MaxAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                        }

                        override fun onAdDisplayed(ad: MaxAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                        }

                        override fun onAdHidden(ad: MaxAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            // Reload the history ad shortly after it is closed
                            ThreadUtils.runOnUiThreadDelayed({
                                if (ActivityUtils.isActivityAlive(this@MainActivity)) {
                                    loadHistoryAd()
                                }
                            }, 2_000L)
                        }

                        override fun onAdClicked(ad: MaxAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                        }

                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                        }

                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                        }

                    })
                }

                historyAd?.loadAd()

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                // IronSource keeps one interstitial for the whole app, so a load starts only when
                // none is ready. Setting the listener replaces the one set by any other load
                // method.
                if (!IronSource.isInterstitialReady()) {
                    IronSource.setLevelPlayInterstitialListener(HistoryLevelPlayListener())
                    IronSource.loadInterstitial()
                }

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                // The Vungle extras start the ad with sound on and use the Android ID as the user
                // id. They are attached to the request for the Vungle adapter only.
                val extras = VungleExtrasBuilder(arrayOf(StringDecoder.decode("", "")))
                    .setStartMuted(false)
                    .setUserId(DeviceUtils.getAndroidID())
                    .build()

                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(VungleInterstitialAdapter::class.java, extras)
                    .build()

                // Loading is asynchronous. historyInterstitial keeps its old value until a
                // callback fires, then holds the new ad, or null on failure.
                InterstitialAd.load(
                    this,
                    adBean.data.ad.identity.history_id,
                    request,
                    object : InterstitialAdLoadCallback() {

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            historyInterstitial = interstitialAd

                            historyInterstitial?.fullScreenContentCallback =
                                HistoryFullScreenCallback(this@MainActivity)


                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            loadAdError.toString()

                            historyInterstitial = null

                        }
                    }
                )

            }

        }

    }


    /**
     * Leaves full screen when the custom view is hidden. It runs on the main thread because it
     * changes the window bars.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideCustomViewEvent(event: HideCustomViewEvent) {
        applyFullScreen(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowCustomViewEvent(event: ShowCustomViewEvent) {
        applyFullScreen(true)
    }

    /**
     * Shows the ad that loadDetailAd prepared, chosen by ad_mode. MAX shows detailAd only if it is
     * ready. Google shows exitInterstitial if one has loaded. IronSource first switches the shared
     * listener to ExitLevelPlayListener, then shows with detail_id as the placement when an
     * interstitial is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowExitTiktokAdEvent(event: ShowExitTiktokAdEvent) {

        val adBean = GsonUtils.fromJson(
            SettingsReader.getStoredValue(),
            AdConfigModel::class.java
        )

        when(adBean.data.ad.identity.ad_mode){
            StringDecoder.decode("", "") ->{

                if (detailAd != null && detailAd!!.isReady) {
                    detailAd?.showAd()
                }

            }
            StringDecoder.decode("", "") ->{

                exitInterstitial?.show(this)
            }
            StringDecoder.decode("", "")-> {

                if (IronSource.isInterstitialReady()) {

                    IronSource.setLevelPlayInterstitialListener(ExitLevelPlayListener())
                    IronSource.showInterstitial(adBean.data.ad.identity.detail_id)
                }
            }
        }

    }

    /**
     * Picks the ad by ad_mode. MAX shows downloadCompleteAd only if it is ready. IronSource shows
     * with download_id as the placement. On the Google path, a missing ad only starts a load, so
     * this event shows nothing and a later one can show the loaded ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowDownloadAdEvent(event: ShowDownloadAdEvent) {

        val adBean = GsonUtils.fromJson(
            SettingsReader.getStoredValue(),
            AdConfigModel::class.java
        )

        when(adBean.data.ad.identity.ad_mode){
            StringDecoder.decode("", "") ->{

                if (downloadCompleteAd != null && downloadCompleteAd!!.isReady) {
                    downloadCompleteAd?.showAd()
                }

            }
            StringDecoder.decode("", "") ->{

                // downloadCompleteInterstitial is null after a failed load and after
                // DownloadCompleteFullScreenCallback clears it, so both cases start a new load
                // here.
                if (downloadCompleteInterstitial ==null) {

                    loadDownloadCompleteAd()

                }else{
                    downloadCompleteInterstitial?.show(this)
                }
            }
            StringDecoder.decode("", "")-> {

                if (IronSource.isInterstitialReady()) {

                    IronSource.showInterstitial(adBean.data.ad.identity.download_id)
                }
            }
        }


    }

    /**
     * Same pattern with the other pair of ad fields: MAX downloadAd when it is ready, or the
     * Google downloadInterstitial, or an IronSource show with download_id. A missing Google ad
     * starts loadDownloadAd instead of showing anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowDownloadCompleteAdEvent(event: ShowDownloadCompleteAdEvent) {

        val adBean = GsonUtils.fromJson(
            SettingsReader.getStoredValue(),
            AdConfigModel::class.java
        )

        when(adBean.data.ad.identity.ad_mode){
            StringDecoder.decode("", "") ->{

                if (downloadAd != null && downloadAd!!.isReady) {
                    downloadAd?.showAd()
                }

            }
            StringDecoder.decode("", "") ->{

                // downloadInterstitial is null again after DownloadFullScreenCallback runs, so
                // each Google ad is shown at most once before a fresh load.
                if (downloadInterstitial ==null) {

                    loadDownloadAd()

                }else{
                    downloadInterstitial?.show(this)
                }

            }
            StringDecoder.decode("", "")-> {

                if (IronSource.isInterstitialReady()) {

                    IronSource.showInterstitial(adBean.data.ad.identity.download_id)
                }
            }
        }

    }

    /**
     * When this activity is on top, the handler switches to tab 0 at once. Otherwise
     * finishToActivity closes the activities above it and keeps this one, because the flag is
     * false. The switch then runs 800 ms later on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowHomeEvent(event: ShowHomeEvent) {

        if (ActivityUtils.getTopActivity() is MainActivity) {
            navigation?.selectedItemId =
                R.id.k5
            selectTab(0)
        }else {
            ActivityUtils.finishToActivity(MainActivity::class.java,false)
            ThreadUtils.runOnUiThreadDelayed({

                navigation?.selectedItemId = R.id.k5
                selectTab(0)

            }, 800L)

        }

    }

    /**
     * Same refresh as selecting an account, so the home tab reflects the newly logged-in account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        homeFragment?.refreshAccount()
        homeFragment?.refreshData()
    }

    /**
     * Starts the detail ad load that onShowExitTiktokAdEvent later shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadTikTokAdEvent(event: LoadTikTokAdEvent) {

        loadDetailAd()
    }

    /**
     * Also reached from addAccountListener. It moves the navigation selection and the fragment to
     * tab 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowBrowserFragmentEvent(event: ShowBrowserFragmentEvent) {

        navigation?.selectedItemId =
            R.id.k3
        selectTab(1)

    }

    /**
     * Handles every non-null intent. It first clears the home input and preview, then checks for a
     * share intent whose action and MIME type match decoded constants. For a match it stores the
     * text extra in sharedText. Intents that do not match leave sharedText unchanged.
     */
    private fun handleIntent(intent: Intent?) {

        intent ?: return

        homeFragment?.clearInput()

        homeFragment?.hidePreview()

        val action = intent.action
        val type = intent.type


        // 检查Intent的action和MIME类型
        if (StringDecoder.decode("", "") == action && StringDecoder.decode("", "") == type) {
            // A matching intent without the text extra sets sharedText to null, so the next line
            // returns with any earlier link erased.
            sharedText = intent.getStringExtra(StringDecoder.decode("", ""))

            val text = sharedText ?: return


            // Multi-line text is reduced to its first line that RegexUtils accepts as a URL.
            // Example: a first line of prose and a second line holding a link leave only the
            // second line. If no line matches, the full text stays.
            if (text.contains("\n")) {

                for (item in text.split("\n")) {

                    if (RegexUtils.isURL(item)) {
                        sharedText = item
                        break
                    }
                }

            }

        }

    }

    /**
     * Uses the same guards as loadHistoryAd, then shows whatever the chosen SDK has ready, or
     * starts a load for a later visit. The MAX path calls loadAd on historyAd, which stays null if
     * loadHistoryAd returned early, so nothing runs then. Exceptions are printed and dropped, so a
     * tab switch never fails over an ad.
     */
    private fun showHistoryAd() {
        try {

            val adBean = GsonUtils.fromJson(
                SettingsReader.getStoredValue(),
                AdConfigModel::class.java
            )?: return

            if (InSaver.getInstance().isVip){
                return
            }

            if (adBean.data==null){
                return
            }

            if (adBean.data.ad==null){
                return
            }

            if (adBean.data.ad.identity==null ||TextUtils.isEmpty(adBean.data.ad.identity.history_id)) {
                return
            }

            if (adBean.data.ad.enable ==0) {
                return
            }

            if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){


                if (historyAd != null && historyAd!!.isReady) {

                    historyAd?.showAd()

                }else {

                    historyAd?.loadAd()
                }

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                if (IronSource.isInterstitialReady()) {

                    IronSource.showInterstitial(adBean.data.ad.identity.history_id)
                }

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                if (null != historyInterstitial) {

                    historyInterstitial?.show(this)
                } else {
                    // There is no Google ad yet, so the full load runs again. The user sees an ad
                    // on a later visit, not this one.
                    loadHistoryAd()

                }

            }


        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Asks PowerManager whether this package is exempt from battery optimizations. The service
     * comes from the top activity, and a missing service counts as restricted, returning false.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun isBatteryUnrestricted(): Boolean {
        val powerManager = ActivityUtils.getTopActivity().getSystemService(StringDecoder.decode("", "")) as PowerManager?
        return powerManager?.isIgnoringBatteryOptimizations(AppUtils.getAppPackageName()) ?: false
    }

    /**
     * Checks the current account's cookies once per creation. Without a current account no request
     * is sent. Success and timeouts change nothing. An HttpException, or a message containing a
     * decoded marker, marks the account invalid.
     */
    private fun verifyAccount(){

        val account = AccountSwitcher.getCurrentAccount() ?: return

        ApiClient.getInstance().getApiService()
        .fetchString(ApiEndpoints.verifyUrl,ApiEndpoints.getCookieHeaders(true))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onNext(t: String) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                try {
                    if (e is SocketTimeoutException) {
                        //连接超时
                        StringDecoder.decode("", "")
                        StringDecoder.decode("", "")


                    } else if (e is HttpException || e.message?.contains(StringDecoder.decode("", "")) == true) {
                        StringDecoder.decode("", "")
                        StringDecoder.decode("", "")

                        // For an invalid account, the dialog is shown first. Then the app's
                        // current account is cleared, AccountInvalidEvent is posted and the
                        // account is deleted from AccountStore. Confirming the dialog finishes
                        // every activity.
                        showExitConfirm()

                        InSaver.getInstance().account = null

                        EventBus.getDefault().post(AccountInvalidEvent())

                        AccountStore.getInstance()?.deleteAccount(account)

                    }



                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })

    }

    // Function to select a tab
    fun selectTab(index: Int) {
        // One transaction hides the fragment at visibleTab, adds the target fragment to container
        // fp the first time, and shows it. Picking the tab already visible hides and shows the
        // same fragment. An index outside 0..2 only hides the current tab and still becomes
        // visibleTab.
        selectedTab = index
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // 先隐藏当前显示的 fragment
        hideCurrentFragment(fragmentTransaction)

        visibleTab = selectedTab

        when (selectedTab) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    fragmentTransaction.add(R.id.fp, homeFragment!!)
                }
                fragmentTransaction.show(homeFragment!!)
            }

            1 -> {
                if (browserFragment == null) {
                    browserFragment = BrowserFragment()
                    fragmentTransaction.add(R.id.fp, browserFragment!!)
                }
                fragmentTransaction.show(browserFragment!!)
            }

            2 -> {
                if (recordFragment == null) {
                    recordFragment = RecordFragment()
                    fragmentTransaction.add(R.id.fp, recordFragment!!)
                }
                fragmentTransaction.show(recordFragment!!)
            }
        }

        // commitAllowingStateLoss lets switches coming from event handlers and delayed runnables
        // go through even after the activity's state is saved. The price is that such a change can
        // be missing after a restore. The commit runs asynchronously.
        fragmentTransaction.commitAllowingStateLoss()

    }

    /**
     * Reads visibleTab, because selectTab has already overwritten selectedTab with the new index.
     * The value -1 matches no branch, so nothing is hidden.
     */
    private fun hideCurrentFragment(transaction: FragmentTransaction) {
        when (visibleTab) {
            0 -> homeFragment?.let { transaction.hide(it) }
            1 -> browserFragment?.let { transaction.hide(it) }
            2 -> recordFragment?.let { transaction.hide(it) }
        }
    }

    /**
     * Both branches set the same bar colors. Dark font and icons are used only when the default
     * night mode is MODE_NIGHT_NO, so MODE_NIGHT_FOLLOW_SYSTEM gets light ones even in a light
     * system theme. The branches differ only in fitsSystemWindows and in hiding or showing the
     * status and navigation bars.
     */
    private fun applyFullScreen(isFullScreen: Boolean) {

        val currentNightMode = AppCompatDelegate.getDefaultNightMode()

        if (isFullScreen) {

            ImmersionBar.with(this, false).apply {

                statusBarColor(R.color.ac)
                statusBarDarkFont(currentNightMode == AppCompatDelegate.MODE_NIGHT_NO)
                navigationBarColor(R.color.ac)
                navigationBarDarkIcon(currentNightMode == AppCompatDelegate.MODE_NIGHT_NO)
                fullScreen(false)

                fitsSystemWindows(false, R.color.ac)

                hideBar(BarHide.FLAG_HIDE_BAR)// 隐藏状态栏和底部导航栏
                init()
            }


        } else {

            ImmersionBar.with(this, false).apply {

                statusBarColor(R.color.ac)
                statusBarDarkFont(currentNightMode == AppCompatDelegate.MODE_NIGHT_NO)
                navigationBarColor(R.color.ac)
                navigationBarDarkIcon(currentNightMode == AppCompatDelegate.MODE_NIGHT_NO)
                fullScreen(false)

                fitsSystemWindows(true, R.color.ac)

                hideBar(BarHide.FLAG_SHOW_BAR)// 显示状态栏和底部导航栏

                init()
            }

        }

    }

    /**
     * Requests update info on the IO scheduler, appending the installed version code to a decoded
     * URL prefix, and handles the reply on the main thread. Empty bodies, parse failures and
     * request errors are ignored.
     */
    fun fetchUpdateInfo() {


        ApiClient.getInstance().getApiService()
        .fetchString(StringDecoder.decode("", "") +
                AppUtils.getAppVersionCode(), DeviceInfoHeaders.getHeaders()
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String> {
            override fun onNext(responseBody: String) {

                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        // UpdateBeanTypeToken keeps the full BaseBean<UpdateBean> type for Gson,
                        // which a plain class literal would lose to erasure.
                        val baseUpdateBean: BaseBean<UpdateBean> = GsonUtils.fromJson(
                            responseBody,
                            UpdateBeanTypeToken().type
                        )
                        if (baseUpdateBean.data != null) {

                            // Example: with version 40 installed, a reply of 41 opens UpdatePop,
                            // while 40 or lower shows nothing.
                            if (baseUpdateBean.data.info.versioncode > AppUtils.getAppVersionCode()) {
                                showUpdatePop(baseUpdateBean.data)
                            }

                            try {
                                // The country is copied even when no update is offered. The inner
                                // try keeps a failure here from affecting the popup shown above.
                                if (baseUpdateBean.data.info.country != null)
                                    MediaFileUtils.languageCode = baseUpdateBean.data.info.country

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(disposable: Disposable) {
            }

        })
    }

    /**
     * Same guard chain as loadHistoryAd, keyed on download_id, with every exception printed and
     * dropped. MAX fills downloadAd. IronSource loads with DownloadLevelPlayListener when nothing
     * is ready. Google fills downloadInterstitial and attaches DownloadFullScreenCallback, which
     * clears the field after use. Unlike loadHistoryAd, this method takes no lock.
     */
    private fun loadDownloadAd() {
        try {
            val adBean = GsonUtils.fromJson(
                SettingsReader.getStoredValue(),
                AdConfigModel::class.java
            )?: return

            if (InSaver.getInstance().isVip){
                return
            }

            if (adBean.data==null){
                return
            }

            if (adBean.data.ad==null){
                return
            }

            if (adBean.data.ad.identity==null ||TextUtils.isEmpty(adBean.data.ad.identity.download_id)) {
                return
            }
            if (adBean.data.ad.enable ==0) {
                return
            }

            if (adBean.data.ad.identity.ad_mode== StringDecoder.decode("", "")){
                downloadAd = MaxInterstitialAd(
                    adBean.data.ad.identity.download_id,
                    this
                ).apply {
                    setListener(object : MaxAdListener {
                        override fun onAdLoaded(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdDisplayed(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdHidden(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdClicked(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                            StringDecoder.decode("", "")
                        }

                    })
                }

                downloadAd?.loadAd()

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                // Because the IronSource interstitial is shared, this skips loading when the
                // history or detail path has one ready. In that case the download listener is not
                // installed either.
                if (!IronSource.isInterstitialReady()) {
                    IronSource.setLevelPlayInterstitialListener(DownloadLevelPlayListener())
                    IronSource.loadInterstitial()
                }

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                val extras = VungleExtrasBuilder(
                    arrayOf(StringDecoder.decode("", "")))
                    .setStartMuted(false)
                    .setUserId(DeviceUtils.getAndroidID())
                    .build()

                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(VungleInterstitialAdapter::class.java, extras)
                    .build()

                InterstitialAd.load(
                    this,
                    adBean.data.ad.identity.download_id,
                    request,
                    object : InterstitialAdLoadCallback() {

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")

                            downloadInterstitial = interstitialAd

                            downloadInterstitial?.fullScreenContentCallback =
                                DownloadFullScreenCallback(this@MainActivity)


                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            loadAdError.toString()

                            downloadInterstitial = null
                        }
                    }
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Same structure as loadDownloadAd, keyed on download_complete. It fills downloadCompleteAd
     * for MAX, or downloadCompleteInterstitial with DownloadCompleteFullScreenCallback for Google.
     * The IronSource path installs DownloadCompleteLevelPlayListener only when a load actually
     * starts.
     */
    private fun loadDownloadCompleteAd() {

        try {
            val adBean = GsonUtils.fromJson(
                SettingsReader.getStoredValue(),
                AdConfigModel::class.java
            )?: return

            if (InSaver.getInstance().isVip){
                return
            }

            if (adBean.data==null){
                return
            }

            if (adBean.data.ad==null){
                return
            }


            if (adBean.data.ad.identity==null ||TextUtils.isEmpty(adBean.data.ad.identity.download_complete)) {
                return
            }
            if (adBean.data.ad.enable ==0) {
                return
            }

            if (adBean.data.ad.identity.ad_mode== StringDecoder.decode("", "")){
                downloadCompleteAd = MaxInterstitialAd(
                    adBean.data.ad.identity.download_complete,
                    this
                ).apply {
                    setListener(object : MaxAdListener {
                        override fun onAdLoaded(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdDisplayed(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdHidden(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdClicked(ad: MaxAd) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                            StringDecoder.decode("", "")
                        }

                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                            StringDecoder.decode("", "")
                        }

                    })
                }

                downloadCompleteAd?.loadAd()

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                if (!IronSource.isInterstitialReady()) {
                    IronSource.setLevelPlayInterstitialListener(DownloadCompleteLevelPlayListener())
                    IronSource.loadInterstitial()
                }

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                val extras = VungleExtrasBuilder(
                    arrayOf(StringDecoder.decode("", "")))
                    .setStartMuted(false)
                    .setUserId(DeviceUtils.getAndroidID())
                    .build()

                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(VungleInterstitialAdapter::class.java, extras)
                    .build()

                InterstitialAd.load(
                    this,
                    adBean.data.ad.identity.download_complete,
                    request,
                    object : InterstitialAdLoadCallback() {

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")

                            downloadCompleteInterstitial = interstitialAd

                            downloadCompleteInterstitial?.fullScreenContentCallback =
                                DownloadCompleteFullScreenCallback(this@MainActivity)



                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            loadAdError.toString()

                            downloadCompleteInterstitial = null
                        }
                    }
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Loads the ad that onShowExitTiktokAdEvent shows, keyed on detail_id and guarded like the
     * other loads. The MAX path fills detailAd. The Google path stores its result in
     * exitInterstitial, the field the show handler reads.
     */
    private fun loadDetailAd() {
        try {
            val adBean = GsonUtils.fromJson(
                SettingsReader.getStoredValue(),
                AdConfigModel::class.java
            )?: return

            if (InSaver.getInstance().isVip){
                return
            }

            if (adBean.data==null){
                return
            }

            if (adBean.data.ad==null){
                return
            }

            if (adBean.data.ad.identity==null ||TextUtils.isEmpty(adBean.data.ad.identity.detail_id)) {
                return
            }
            if (adBean.data.ad.enable ==0) {
                return
            }

            if (adBean.data.ad.identity.ad_mode== StringDecoder.decode("", "")){
                detailAd = MaxInterstitialAd(
                    adBean.data.ad.identity.detail_id,
                    this
                ).apply {
                    setListener(object : MaxAdListener {
                        override fun onAdLoaded(ad: MaxAd) {
                            StringDecoder.decode("", "")

                            // In this listener, InSaver.resumed becomes true when an ad loads and
                            // false on display, on hide and on either failure. Clicks leave it as
                            // it is.
                            InSaver.getInstance().resumed = true
                        }

                        override fun onAdDisplayed(ad: MaxAd) {
                            StringDecoder.decode("", "")
                            InSaver.getInstance().resumed = false
                        }

                        override fun onAdHidden(ad: MaxAd) {
                            StringDecoder.decode("", "")
                            InSaver.getInstance().resumed = false

                        }

                        override fun onAdClicked(ad: MaxAd) {
                            StringDecoder.decode("", "")

                        }

                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                            StringDecoder.decode("", "")

                            InSaver.getInstance().resumed = false
                        }

                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                            StringDecoder.decode("", "")

                            InSaver.getInstance().resumed = false
                        }

                    })
                }

                detailAd?.loadAd()

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                if (!IronSource.isInterstitialReady()) {
                    IronSource.setLevelPlayInterstitialListener(DetailLevelPlayListener())
                    IronSource.loadInterstitial()
                }

            }else if (adBean.data.ad.identity.ad_mode==StringDecoder.decode("", "")){

                val extras = VungleExtrasBuilder(arrayOf(StringDecoder.decode("", "")))
                    .setStartMuted(false)
                    .setUserId(DeviceUtils.getAndroidID())
                    .build()

                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(VungleInterstitialAdapter::class.java, extras)
                    .build()

                InterstitialAd.load(
                    this,
                    adBean.data.ad.identity.detail_id,
                    request,
                    object : InterstitialAdLoadCallback() {

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")

                            // The Google path follows the same rule for resumed as the MAX
                            // listener: true once loaded, false on a failed load.
                            InSaver.getInstance().resumed = true

                            exitInterstitial = interstitialAd

                            exitInterstitial?.setFullScreenContentCallback(ExitFullScreenCallback(this@MainActivity))
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            StringDecoder.decode("", "")
                            loadAdError.toString()

                            exitInterstitial = null

                            InSaver.getInstance().resumed = false

                        }
                    }
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }


    /**
     * Fetches the ad config on the IO scheduler and hands the result to AdConfigObserver on the
     * main thread, which stores it.
     */
    fun fetchRemoteConfig() {

        ApiClient.getInstance().getApiService()

        .fetchAdConfig(StringDecoder.decode("", ""), DeviceInfoHeaders.getHeaders()
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AdConfigObserver())

    }


    /**
     * Builds an intent from a decoded action, with data made from a decoded prefix followed by
     * this package name, and starts it from the top activity. A failure, such as no activity able
     * to handle the intent, is printed and ignored.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun openAppInMarket() {
        try {
            val intent = Intent(StringDecoder.decode("", ""))
            intent.data = Uri.parse(StringDecoder.decode("", "") + AppUtils.getAppPackageName())
            ActivityUtils.getTopActivity().startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Centered confirmation dialog with fixed title and text. Confirming finishes every activity,
     * closing the app's screens.
     */
    private fun showExitConfirm() {

        val confirmPop = ConfirmPop(this)
        confirmPop.setGravity(Gravity.CENTER)
        confirmPop.setTitleAndContent(
            getString(R.string.a1),
            getString(R.string.a2)

        )
        confirmPop.setOnConfirmClickListener(object :
            ConfirmPop.OnConfirmClickListener {
            override fun onConfirm() {
                ActivityUtils.finishAllActivities()
            }

        })
        confirmPop.showPopupWindow()

    }

    /**
     * Each call builds a new dialog with the two listeners above, replacing accountFragment, and
     * shows it under a decoded tag.
     */
    fun showManagerAccount() {
        accountFragment = ManagerAccountFragment(accountChangeListener, addAccountListener)
        accountFragment?.show(supportFragmentManager, StringDecoder.decode("", ""))
    }


    /**
     * Confirming posts a PurchaseStubD event on EventBus; cancelling does nothing.
     */
    private class ConfirmPopListenerImpl : ConfirmPop.OnConfirmClickListener {
        override fun onConfirm() {
            EventBus.getDefault().post(PurchaseStubD())
        }

        override fun onCancel() {}

    }

    /**
     * Saves each received config as JSON through SPUtils under a decoded key, then copies
     * identity.country into MediaFileUtils.languageCode when present. The try block catches a null
     * data, ad or identity on the way to country. Errors are only printed, so the config stored
     * earlier stays in use.
     */
    class AdConfigObserver : Observer<AdConfigModel> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {

        }

        override fun onNext(adConfigModel: AdConfigModel) {
            val json = GsonUtils.toJson(adConfigModel)
            SPUtils.getInstance().put(
                StringDecoder.decode("", ""),
                json
            )
            try {
                val country = adConfigModel.data.ad.identity.country
                if (country != null) {
                    MediaFileUtils.languageCode = country
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Anonymous subclass that captures the generic type for the Gson parse in fetchUpdateInfo.
     */
    class UpdateBeanTypeToken: TypeToken<BaseBean<UpdateBean>>(){}

    /**
     * Clears downloadInterstitial after the ad is dismissed or fails to show. The next
     * ShowDownloadCompleteAdEvent then starts a new load instead of reusing a spent ad.
     */
    private class DownloadFullScreenCallback(
        private val activity:MainActivity,
    ): FullScreenContentCallback(){
        override fun onAdClicked() {
        }

        override fun onAdDismissedFullScreenContent() {
            activity.downloadInterstitial = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.downloadInterstitial = null
        }

        override fun onAdImpression() {
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    /**
     * Same role for downloadCompleteInterstitial, which onShowDownloadAdEvent shows or reloads.
     */
    private class DownloadCompleteFullScreenCallback(
        private val activity:MainActivity,
    ): FullScreenContentCallback(){
        override fun onAdClicked() {
        }

        override fun onAdDismissedFullScreenContent() {
            activity.downloadCompleteInterstitial = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.downloadCompleteInterstitial = null
        }

        override fun onAdImpression() {
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    /**
     * Installed by loadDetailAd. Every callback is empty, so registering it only replaces
     * whichever IronSource listener was set before.
     */
    private class DetailLevelPlayListener() : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo) {
        }

        override fun onAdLoadFailed(ironSourceError: IronSourceError) {
        }

        override fun onAdOpened(adInfo: AdInfo) {
        }

        override fun onAdShowSucceeded(adInfo: AdInfo) {
        }

        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
        }

        override fun onAdClicked(adInfo: AdInfo) {
        }

        override fun onAdClosed(adInfo: AdInfo) {
        }
    }

    /**
     * Installed by loadDownloadAd when an IronSource load starts. Like the detail listener, it
     * reacts to no callback.
     */
    private class DownloadLevelPlayListener() : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo) {
        }

        override fun onAdLoadFailed(ironSourceError: IronSourceError) {
        }

        override fun onAdOpened(adInfo: AdInfo) {
        }

        override fun onAdShowSucceeded(adInfo: AdInfo) {
        }

        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
        }

        override fun onAdClicked(adInfo: AdInfo) {
        }

        override fun onAdClosed(adInfo: AdInfo) {
         }
    }

}
