/*
 * Shows the shared record list from InSaver in a full-screen ViewPager, opening at a page index
 * and offset passed in as intent extras. initView sets up the bars and a main-looper handler, then
 * calls initPager to build the adapter over that list. EventBus handlers remove pages from the
 * same list and refresh the adapter. Back presses may show a loading popup for one second and then
 * post ShowExitTiktokAdEvent. onDestroy clears the handler so delayed callbacks do not run after
 * the activity is gone.
 */
package com.ellevan.saver.ui

import event.RecordItemEmptyEvent
import event.RecordLoadPageEvent

import app.ui.adapter.RecordPagerAdapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.ironsource.mediationsdk.IronSource
import com.safedk.android.utils.Logger
import com.ellevan.saver.InSaver
import com.ellevan.saver.base.BaseActivity
import com.ellevan.saver.pop.LoadingPop

import insta.mate.saver.story.R

import adevent.LoadTikTokAdEvent
import adevent.ShowExitTiktokAdEvent

import app.strings.StringDecoder

import kotlinx.android.synthetic.main.a8.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TiktokActivity:BaseActivity() {

    var handler: Handler?=null
    var startOffset = 0
    companion object {
        /**
         * Stores both values as intent extras under StringDecoder keys; initPager reads them back
         * with the same decode calls.
         */
        fun start(context:Context, startIndex:Int, startOffset:Int) {

            var intent= Intent(context, TiktokActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), startIndex)
            intent.putExtra(StringDecoder.decode("", ""), startOffset)
            context.startActivityLogged(intent)
        }

        // Logs the call, then starts the activity only when an intent is given
        private fun Context.startActivityLogged(intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            startActivity(intent)
        }
    }
    var startIndex=0



    var pagerAdapter: RecordPagerAdapter? = null
        private set

    /**
     * If InSaver.instance or its recordItems is null, no adapter is set and the pager stays empty.
     * The adapter gets the list itself, so removals elsewhere show up after notifyDataSetChanged.
     */
    fun initPager() {
        startIndex = intent.getIntExtra(StringDecoder.decode("", ""), 0)
        startOffset = intent.getIntExtra(StringDecoder.decode("", ""), 0)
        InSaver.instance?.recordItems?.also {
            pagerAdapter = RecordPagerAdapter(supportFragmentManager, it, startIndex, startOffset)

            viewPager.adapter = pagerAdapter
            viewPager.currentItem = startIndex
        }
    }
    override fun initView() {
        ImmersionBar.with(this,false).apply {
            statusBarColor(R.color.ag)
            statusBarDarkFont(false)
            navigationBarColor(R.color.ag)
            navigationBarDarkIcon(false)
            transparentBar()
        }.init()

        // This handler runs the delayed back-press callbacks.
        handler = Handler(Looper.getMainLooper())



        // Keeps one page on each side of the current one alive.
        viewPager.offscreenPageLimit=1
        viewPager.overScrollMode= View.OVER_SCROLL_NEVER
        initPager()
        // Posted after the pager is built; subscribers elsewhere load the ad.
        EventBus.getDefault().post(LoadTikTokAdEvent())
    }

    override fun initListener() {

    }

    override fun getLayoutId(): Int = R.layout.a8

    override fun autoInitStatusBar(): Boolean = false

    override fun initEventBus(): Boolean = true

    var loadingPop: LoadingPop? = null

    /**
     * In the first case, the loading popup shows, and after 1000 ms it is hidden, the exit-ad
     * event is posted and the activity finishes. In the second case, when an IronSource
     * interstitial is ready, the same happens but the activity stays open. The returns stop
     * super.onBackPressed from closing the activity at once.
     */
    override fun onBackPressed() {
        if (InSaver.instance?.resumed == true) {
            showLoading()
            handler?.postDelayed({
                dismissNotifyAndFinish(this)
            }, 1000)
            return
        } else if (IronSource.isInterstitialReady()) {
            showLoading()
            handler?.postDelayed({
                dismissAndNotify(this)
            }, 1000)
            return
        }
        super.onBackPressed()
    }

    /**
     * The popup is created once and reused, and its message is set again on each call.
     */
    fun showLoading() {
        if (loadingPop == null) {
            loadingPop = LoadingPop(this@TiktokActivity).apply {
                setGravity(Gravity.CENTER)
            }
        }
        loadingPop?.setMessage(getString(R.string.ed))
        loadingPop?.takeIf { !it.isShowing }?.showPopupWindow() // 静止重复调用
    }

    fun hideLoading() {
        loadingPop?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending back-press callbacks before the handler is released.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordItemEmptyEvent(event: RecordItemEmptyEvent) {
        // The list is changed before notifying the adapter so the pages rebuild from the shortened
        // list.
        InSaver.instance?.recordItems?.removeAt(event.index)
        pagerAdapter?.notifyDataSetChanged()
        // Page selection waits until the pager has applied the change; an empty list closes the
        // activity.
        viewPager?.post {
            InSaver.instance?.recordItems?.also {
                if (it.size == 0) {
                    finish()
                    return@post
                }
                // Example: with 3 items, removing index 1 leaves size 2, and 1 > 2 is false, so
                // the pager moves to index 1, the item that followed the removed one.
                val next = if (event.index > it.size) it.size - 1 else event.index
                viewPager.currentItem = next
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordLoadPageEvent(event: RecordLoadPageEvent) {
        pagerAdapter?.notifyDataSetChanged()
    }

    private fun dismissAndNotify(activity: TiktokActivity) {
        activity.hideLoading()
        EventBus.getDefault().post(ShowExitTiktokAdEvent())
    }
    private fun dismissNotifyAndFinish(activity: TiktokActivity) {
        activity.hideLoading()
        EventBus.getDefault().post(ShowExitTiktokAdEvent())
        activity.finish()
    }
}
