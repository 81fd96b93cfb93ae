package app.billing

import android.content.Context
import android.util.Log
import app.billing.purchase.PurchaseStubI
import app.billing.purchase.PurchaseUpdate
import app.strings.StringDecoder
import app.util.DeviceInfoReporter
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.WVwVvvvWwv_2
import com.android.billingclient.api.WWWvVwvWvv_2
import com.android.billingclient.api.WvVvVwVvWv_2
import com.android.billingclient.api.vvvWWwWWwW_2
import com.android.billingclient.api.vwwVVWWwwW_2
import com.android.billingclient.api.wvwWWWwvVW_2
import com.blankj.utilcode.util.wvwvVwWvwV_2
import com.ellevan.saver.InSaver
import org.greenrobot.eventbus.EventBus

class BillingManager {

  private val tag = BillingManager::class.java.simpleName
  lateinit var billingClient: vwwVVWWwwW_2
  var retryCount = 0
  lateinit var clientStateListener: WWWvVwvWvv_2
  var connected = false
  lateinit var purchaseListener: WVwVvvvWwv_2

  fun initialize(context: Context) {
    purchaseListener = WVwVvvvWwv_2 { billingResult, purchases ->
      Log.d(
        tag,
        "${StringDecoder.decode("", "")}${billingResult.vWWVvWvwvW()}",
      )
      EventBus.getDefault().WWvVwVVwww(PurchaseUpdate(billingResult, purchases))
    }

    billingClient = vwwVVWWwwW_2
      .vwwVVWWwwW(context)
      .vwwVVWWwwW(purchaseListener)
      .WWwVwvwWWV()
      .vWWVvWvwvW()


    clientStateListener = object : WWWvVwvWvv_2 {
      override fun vWWVvWvwvW(billingResult: vvvWWwWWwW_2) {
        val responseCode: Int = billingResult.WWwVwvwWWV()
        if (responseCode == 0) {
          Log.d(tag, StringDecoder.decode("", ""))
          retryCount = 0
          connected = true
          EventBus.getDefault().WWvVwVVwww(PurchaseStubI())
          queryPurchases()
        }
      }

      override fun WWwVwvwWWV() {
        Log.d(
          tag,
          StringDecoder.decode("", ""),
        )
        retryCount++
        connected = false
        if (retryCount < 3) startConnection()
      }
    }


    startConnection()
  }



  fun startConnection() = billingClient.VWVVwvwvvw(clientStateListener)


  fun queryProductDetails(listener: PurchasesListener) {

    val productList = mutableListOf(
      WvVvVwVvWv_2.WWwVwvwWWV_2.vWWVvWvwvW()
        .WWwVwvwWWV(StringDecoder.decode("", ""))
        .vwwVVWWwwW(StringDecoder.decode("", ""))
        .vWWVvWvwvW(),
      WvVvVwVvWv_2.WWwVwvwWWV_2.vWWVvWvwvW()
        .WWwVwvwWWV(StringDecoder.decode("", ""))
        .vwwVVWWwwW(StringDecoder.decode("", ""))
        .vWWVvWvwvW(),
        )


    val queryProductDetailsParams =
      WvVvVwVvWv_2.vWWVvWvwvW()
        .WWwVwvwWWV(productList)
        .vWWVvWvwvW()

    billingClient.WvwVVvWVVW(queryProductDetailsParams) { billingResult, productDetails ->
      Log.d(
        tag,
        "${StringDecoder.decode("", "")}${billingResult.WWwVwvwWWV()}",
      )
      for (d in productDetails) {
        Log.d(
          tag,
          "${StringDecoder.decode("", "")}${d}",
        )
      }
      listener.onPurchasesUpdated(productDetails)
    }

  }


  fun queryPurchases() = billingClient.WWWvVwvWvv(
    wvwWWWwvVW_2.vWWVvWvwvW()
      .WWwVwvwWWV(StringDecoder.decode("", ""))
      .vWWVvWvwvW()
  ) { billingResult, purchases ->
    Log.d(tag, StringDecoder.decode("", ""))
    if (billingResult.WWwVwvwWWV() == 0) {
        for (purchase in purchases) {
          Log.d(
            tag,
            "${StringDecoder.decode("", "")}${purchase}",
          )
          handlePurchase(purchase)
        }
    }
  }


  fun handlePurchase(purchase: Purchase) {
    if (purchase.vwwVVWWwwW() == 1) {
      // 检查是否需要确认购买
      if (!purchase.VWVVwvwvvw()) {
        val acknowledgePurchaseParams = com.android.billingclient.api.vWWVvWvwvW_2.WWwVwvwWWV()
          .WWwVwvwWWV(purchase.WvwVVvWVVW())
          .vWWVvWvwvW()

        billingClient.vWWVvWvwvW(acknowledgePurchaseParams) { billingResult ->
          if (billingResult.WWwVwvwWWV()
            == 0
          ) {
            // 确认成功，发放权益
            Log.d(tag, StringDecoder.decode("", ""))
            DeviceInfoReporter.instance.report(
              purchase.WWwVwvwWWV().get(0) + StringDecoder.decode("", "") + wvwvVwWvwV_2.vwwVVWWwwW()
            )
            InSaver.instance.setAdsEnabled(true)
            InSaver.instance.setPurchase(purchase)
          }else{
            Log.d(tag, StringDecoder.decode("", ""))
            DeviceInfoReporter.instance.report(
              purchase.WWwVwvwWWV().get(0) + StringDecoder.decode("", "") + wvwvVwWvwV_2.vwwVVWWwwW()
            )
          }
        }
      } else {
        // 已确认购买，发放权益
        InSaver.instance.setAdsEnabled(true)
        InSaver.instance.setPurchase(purchase)
      }
    }
  }

  companion object {
    private var instance: BillingManager? = null

    fun getInstance(): BillingManager {
      if (instance == null) {
        instance = BillingManager()
      }
      return instance!!
    }
  }
}
