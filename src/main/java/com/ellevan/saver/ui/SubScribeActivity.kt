/*
 * Runs a subscription screen that lists subscription products in a RecyclerView, starts a Google
 * Play Billing purchase or plan-replacement flow when an item is tapped, and records or
 * acknowledges the resulting purchases. initView builds productLoadCallback first. It then either
 * starts the BillingManager connection and waits for a BillingConnectEvent, or, if already
 * connected, queries products after a 100 ms delay. Either way the callback turns ProductDetails
 * into SubscribeBean rows on the UI thread. Purchases arrive through PurchaseUpdate events and
 * through the query made in every onResume, and all of them pass through handlePurchase.
 * handlePurchase shares VIP state with the rest of the app through InSaver.instance.isVip and
 * InSaver.instance.purchase.
 */
package com.ellevan.saver.ui

import app.ui.adapter.SubscribeAdapter
import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.billing.PurchasesListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.QueryPurchasesParams
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.DeviceUtils
import com.gyf.immersionbar.ImmersionBar
import com.ellevan.saver.InSaver
import com.ellevan.saver.base.BaseActivity
import com.ellevan.saver.bean.SubscribeBean
import insta.mate.saver.story.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.billing.purchase.BillingConnectEvent
import event.VipSuccessEvent
import app.billing.purchase.PurchaseUpdate
import app.strings.StringDecoder
import app.util.CompatChecker
import app.util.DeviceInfoReporter
import app.util.ToastHelper
import util.hide
import util.show

class SubScribeActivity : BaseActivity() {
    /**
     * The same adapter instance receives both the product list and the item click listener, so it
     * must stay the instance attached to the RecyclerView.
     */
    private var adapter : SubscribeAdapter? = SubscribeAdapter()
    private val logTag = SubScribeActivity::class.java.simpleName
    /**
     * Assigned in initView; loadProducts and reloadProducts dereference it with !!, so neither may
     * run before initView has set it.
     */
    private var productLoadCallback: PurchasesListener? = null

    override fun getLayoutId(): Int {
        return R.layout.a7
    }

    override fun initEventBus(): Boolean {
        return true
    }

    override fun autoInitStatusBar(): Boolean {
        // Dark status-bar text and navigation icons are used only when the default mode is
        // MODE_NIGHT_NO; every other mode, including follow-system, gets light ones.
        val currentMode = AppCompatDelegate.getDefaultNightMode()

        ImmersionBar.with(this,false).apply {
            statusBarColor(R.color.ac)
            statusBarDarkFont(currentMode==AppCompatDelegate.MODE_NIGHT_NO)
            navigationBarColor(R.color.ac)
            navigationBarDarkIcon(currentMode==AppCompatDelegate.MODE_NIGHT_NO)
            transparentBar()
            init()
        }
        return false
    }

    override fun initListener() {
        // lastClickTime is captured by the listener lambda, so the debounce is per view; taps at
        // 1000 ms and 1300 ms close the screen once, because 300 is not greater than 500.
        findViewById<ImageView>(R.id.ivBack)?.let { view ->
            var lastClickTime = 0L
            // 500 毫秒内的重复点击不处理
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 500L) {
                    lastClickTime = currentTimeMillis
                    finish()
                }
            }
        }
    }

    override fun initView() {
        // transparentBar lets content draw under the status bar, so the title bar is pushed down
        // by the status-bar height to stay visible.
        val titleParams = findViewById<RelativeLayout>(R.id.rlTitleNormal).layoutParams as RelativeLayout.LayoutParams
        titleParams.setMargins(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
        findViewById<RelativeLayout>(R.id.rlTitleNormal).layoutParams = titleParams

        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        productLoadCallback = object : PurchasesListener {
            // Sets the rows and the click listener together, so taps are handled only once
            // products exist.
            private fun bindAdapter(activity: SubScribeActivity, response: List<SubscribeBean>) {
                activity.adapter?.setList(response)
                activity.adapter?.setOnItemClickListener { _, _, position ->
                    onAdapterItemClick(activity, position)
                }
            }
            // Each ProductDetails becomes one SubscribeBean in the same order, and i tracks its
            // index, so setSelectedPosition(i) points at the row that will hold that product after
            // setList.
            override fun onPurchasesUpdated(productDetailsList: List<ProductDetails>) {
                val response = ArrayList<SubscribeBean>()

                logTag
                StringDecoder.decode("", "") + productDetailsList.size

                var i=0
                productDetailsList.forEach { productDetails ->
                    logTag
                    StringDecoder.decode("", "") + productDetails
                    response.add(SubscribeBean().apply {
                        sku = productDetails.getProductId()
                        title = productDetails.getTitle()
                        // Price and offer token both come from the first subscription offer;
                        // pricing phases are listed in order, so the price shown is that of the
                        // offer's first phase.
                        price = productDetails.getSubscriptionOfferDetails()!![0].getPricingPhases().getPricingPhaseList()[0].getFormattedPrice()
                        offerToken = productDetails.getSubscriptionOfferDetails()!![0].getOfferToken()
                        this.productDetails = productDetails
                        // The description is chosen by product id; an id matching none of the
                        // branches leaves des unset, and only the second branch pre-selects its
                        // row.
                        when (productDetails.getProductId()) {
                            StringDecoder.decode("", "") -> {
                                des = this@SubScribeActivity.getString(R.string.co)
                            }
                            StringDecoder.decode("", "") -> {
                                des = this@SubScribeActivity.getString(R.string.cp)

                                //默认选中
                                this@SubScribeActivity.adapter?.setSelectedPosition(i)
                            }
                            StringDecoder.decode("", "") -> {
                                des = this@SubScribeActivity.getString(R.string.cq)

                            }
                            else -> {}
                        }
                    })

                    // Incremented after the add so that on the next pass i equals the index the
                    // next bean will take in response.
                    i++
                }
                // runOnUiThread runs the block at once when already on the main thread and
                // otherwise posts it, so adapter updates always happen on the main thread.
                runOnUiThread {
                    bindAdapter(this@SubScribeActivity, response)
                }
            }
        }
       // When the feature check fails, no billing call is made and the list stays empty.
       if (CompatChecker.isFeatureEnabled) {
            // Without a connection, products load later through onBillingConnectEvent; with one,
            // loading is delayed 100 ms like the event path.
            if (!BillingManager.getInstance().connected) {
                BillingManager.getInstance().startConnection()
            } else {
                ThreadUtils.runOnUiThreadDelayed({
                    loadProducts(this@SubScribeActivity)
                }, 100L)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBillingConnectEvent(event: BillingConnectEvent) {
        // Delivered on the main thread after the billing connection reports in, then deferred
        // another 100 ms before querying products.
        ThreadUtils.runOnUiThreadDelayed({
            reloadProducts(this@SubScribeActivity)

        }, 100L)

    }

    /**
     * 更新VIP状态
     */
    @SuppressLint("")
    private fun updateVipState() {
        // The label is visible only for VIP users. When the stored purchase has exactly one
        // product matching one of the two ids, a suffix is appended; otherwise only the base VIP
        // text shows.
        if (InSaver.instance.isVip) {
            findViewById<TextView>(R.id.tvVipState).show()
            findViewById<TextView>(R.id.tvVipState).text = getString(R.string.cj)
            if (InSaver.instance.purchase != null) {
                val purchase = InSaver.instance.purchase
                if (purchase != null && purchase.products.size == 1) {
                    when (purchase.products[0]) {
                        StringDecoder.decode("", "") -> {
                            findViewById<TextView>(R.id.tvVipState).text =
                                getString(R.string.cj) + getString(R.string.eq)
                        }
                        StringDecoder.decode("", "") -> {
                            findViewById<TextView>(R.id.tvVipState).text =
                                getString(R.string.cj) + getString(R.string.hn)
                        }
                    }
                }
            }
        } else {
            // The view is hidden and its text is still replaced, so a later show() displays the
            // non-VIP text.
            findViewById<TextView>(R.id.tvVipState).hide()
            findViewById<TextView>(R.id.tvVipState).text = getString(R.string.fz)
        }
    }

    private fun loadProducts(context: SubScribeActivity) {
        StringDecoder.decode("", "")
        // Same query as reloadProducts; results arrive asynchronously in
        // productLoadCallback.onPurchasesUpdated.
        BillingManager.getInstance().queryProductDetails(context.productLoadCallback!!)
    }
    private fun reloadProducts(context: SubScribeActivity) {
        StringDecoder.decode("", "")
        BillingManager.getInstance().queryProductDetails(context.productLoadCallback!!)

    }

    private fun onAdapterItemClick(activity: SubScribeActivity, position: Int) {
        // Forwards the tap position, which indexes adapter data directly.
        activity.subscribeItem(position)
    }
    /**
     * 订阅单个项目。
     */
   private fun subscribeItem(position: Int) {
        adapter?.let {
            // position comes from the adapter click listener, so it is a valid index into the
            // current data list.
            val subProduct: SubscribeBean = it.data[position]
            if (InSaver.instance.purchase == null) {
                // 如果没有购买记录，直接发起新的订阅购买
                val productDetailsParamsList = listOf(
                    ProductDetailsParams.newBuilder().setProductDetails(subProduct.productDetails!!)
                        .setOfferToken(subProduct.offerToken).build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
                // A result of OK means only that the billing flow launched; the purchase outcome
                // arrives later as a PurchaseUpdate event.
                val responseCode = BillingManager.getInstance().billingClient.launchBillingFlow(this, billingFlowParams)
                StringDecoder.decode("", "") + responseCode.responseCode
                if (responseCode.responseCode == BillingResponseCode.OK) {
                    adapter?.setSelectedPosition(position)
                 }
            } else {
                // 如果有购买记录
                val purchase = InSaver.instance.purchase
                // Purchases carrying several products fall through and launch nothing.
                if (purchase != null && purchase.products.size == 1) {
                    // Tapping the plan already owned shows a toast instead of starting a flow.
                    if (purchase.products[0] == subProduct.sku) {
                        // 相同产品
                        ToastHelper.showToast(getString(R.string.aw))
                        return
                    }
                    // 降级/升级订阅
                    val responseCode = BillingManager.getInstance().billingClient.launchBillingFlow(
                        this,
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                listOf(
                                    ProductDetailsParams.newBuilder().setProductDetails(subProduct.productDetails!!)
                                        .setOfferToken(subProduct.offerToken).build()
                                )
                            )
                            .setSubscriptionUpdateParams(
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(purchase.purchaseToken)
                                    .setSubscriptionReplacementMode(
                                        BillingFlowParams.SubscriptionUpdateParams
                                            .ReplacementMode.CHARGE_FULL_PRICE
                                    )
                                    .build()
                            )
                            .build()
                    )
                    StringDecoder.decode("", "") + responseCode.responseCode
                    // Selection moves to the tapped row only when the flow launched.
                    if (responseCode.responseCode == BillingResponseCode.OK) {
                        adapter?.setSelectedPosition(position)
                     }
                }
            }
        }
    }

    /**
     * 当有可用的购买事件时触发
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseUpdateEvent(event: PurchaseUpdate) {
        // Each purchase in a successful update is handled, followed by a toast; cancellations and
        // other response codes change nothing visible.
        if (event.billingResult.responseCode == BillingResponseCode.OK && event.purchases != null) {
            for (purchase in event.purchases!!) {
                handlePurchase(purchase)
            }
            StringDecoder.decode("", "")
            ToastHelper.showToast(getString(R.string.hg))
        } else if (event.billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            StringDecoder.decode("", "")
        } else {
            // 处理任何其他错误代码。
            StringDecoder.decode("", "")
        }
    }

    /**
     * 处理购买并确认。
     */
    private fun handlePurchase(purchase: Purchase) {
        StringDecoder.decode("", "") + purchase.purchaseState
        // Only PURCHASED purchases are processed, so pending ones are ignored until they reach
        // that state.
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // The acknowledge branch does not set InSaver's VIP fields; an already
                // acknowledged purchase reaching this method later, such as from the onResume
                // query, takes the else branch and sets them.
                BillingManager.getInstance().billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                 object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            if (billingResult.responseCode == BillingResponseCode.OK) {
                                DeviceInfoReporter.report(purchase.products[0] + StringDecoder.decode("", "") + DeviceUtils.getAndroidID())
                                purchase.products[0] + StringDecoder.decode("", "")
                                ToastHelper.showToast(getString(R.string.hg))
                                // Posted sticky so subscribers that register after this moment
                                // still receive the latest VipSuccessEvent.
                                EventBus.getDefault().postSticky(VipSuccessEvent())
                             } else {
                                StringDecoder.decode("", "")
                                DeviceInfoReporter.report(purchase.products[0] + StringDecoder.decode("", "") + DeviceUtils.getAndroidID())
                            }
                        }
                    })
            } else {
                //直接标记VIP
                InSaver.instance.isVip = true
                InSaver.instance.purchase = purchase
                // Refreshes the label from the isVip and purchase values just stored.
                updateVipState()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        StringDecoder.decode("", "")
        // Querying on each resume lets purchases acknowledged earlier or made elsewhere mark the
        // user as VIP when the screen returns.
        queryPurchases()
    }

    override fun onPause() {
        super.onPause()
        StringDecoder.decode("", "")

    }

    /**
     * 查询现有的订阅
     */
    private fun queryPurchases() {
        val context = this
        // The activity is captured as context so the asynchronous result can be routed back into
        // handlePurchase.
        BillingManager.getInstance().billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(StringDecoder.decode("", "")).build()
        ) { billingResult, list -> onPurchasesQueried(context, billingResult, list) }
    }


    companion object {
        private fun onPurchasesQueried(context: SubScribeActivity, billingResult: BillingResult, purchaseList: List<Purchase>) {
            // Non-OK results are ignored, and an empty list leaves VIP state unchanged.
            if (billingResult.responseCode == BillingResponseCode.OK) {
                for (purchase in purchaseList) {
                    StringDecoder.decode("", "") + purchase
                    context.handlePurchase(purchase)
                }
            }
        }

    }

}
