/*
 * Wraps a Google Play BillingClient that initialize builds, listens to and connects. Purchase
 * updates from the client are posted to EventBus as PurchaseUpdate. On a successful setup, the
 * state listener resets the retry count, marks the manager connected, posts BillingConnectEvent
 * and queries owned purchases. Each returned purchase goes through handlePurchase, which
 * acknowledges it if needed before setting VIP on InSaver. initialize must run before any other
 * method, because billingClient and clientStateListener are lateinit.
 */
package app.billing

import android.content.Context
import android.util.Log
import app.billing.purchase.BillingConnectEvent
import app.billing.purchase.PurchaseUpdate
import app.strings.StringDecoder
import app.util.DeviceInfoReporter
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.blankj.utilcode.util.DeviceUtils
import com.ellevan.saver.InSaver
import org.greenrobot.eventbus.EventBus

class BillingManager {

  private val tag = BillingManager::class.java.simpleName
  lateinit var billingClient: BillingClient
  /**
   * Counts disconnects since the last successful setup, and reconnection stops once it reaches 3.
   */
  var retryCount = 0
  lateinit var clientStateListener: BillingClientStateListener
  var connected = false
  lateinit var purchaseListener: PurchasesUpdatedListener

  fun initialize(context: Context) {
    // This listener only forwards the raw result to EventBus and does not call handlePurchase
    // itself, so acknowledging these purchases is left to subscribers or a later queryPurchases.
    purchaseListener = PurchasesUpdatedListener { billingResult, purchases ->
      Log.d(
        tag,
        "${StringDecoder.decode("", "")}${billingResult.debugMessage}",
      )
      EventBus.getDefault().post(PurchaseUpdate(billingResult, purchases))
    }

    billingClient = BillingClient
      .newBuilder(context)
      .setListener(purchaseListener)
      .enablePendingPurchases()
      .build()


    clientStateListener = object : BillingClientStateListener {
      override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode: Int = billingResult.responseCode
        // 0 is BillingResponseCode.OK. Any other setup result is ignored, which leaves connected
        // unchanged and starts no retry.
        if (responseCode == 0) {
          Log.d(tag, StringDecoder.decode("", ""))
          retryCount = 0
          connected = true
          EventBus.getDefault().post(BillingConnectEvent())
          queryPurchases()
        }
      }

      override fun onBillingServiceDisconnected() {
        Log.d(
          tag,
          StringDecoder.decode("", ""),
        )
        // For example, after three disconnects with no successful setup in between, retryCount is
        // 3 and startConnection is not called again. A successful setup resets it to 0.
        retryCount++
        connected = false
        if (retryCount < 3) startConnection()
      }
    }


    startConnection()
  }



  fun startConnection() = billingClient.startConnection(clientStateListener)


  fun queryProductDetails(listener: PurchasesListener) {

    val productList = mutableListOf(
      QueryProductDetailsParams.Product.newBuilder()
        .setProductId(StringDecoder.decode("", ""))
        .setProductType(StringDecoder.decode("", ""))
        .build(),
      QueryProductDetailsParams.Product.newBuilder()
        .setProductId(StringDecoder.decode("", ""))
        .setProductType(StringDecoder.decode("", ""))
        .build(),
        )


    val queryProductDetailsParams =
      QueryProductDetailsParams.newBuilder()
        .setProductList(productList)
        .build()

    // The callback passes on whatever details the store returns for the two requested products.
    // The list goes to listener whatever the response code is, so callers must handle an empty or
    // partial list.
    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->
      Log.d(
        tag,
        "${StringDecoder.decode("", "")}${billingResult.responseCode}",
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


  fun queryPurchases() = billingClient.queryPurchasesAsync(
    QueryPurchasesParams.newBuilder()
      .setProductType(StringDecoder.decode("", ""))
      .build()
  ) { billingResult, purchases ->
    Log.d(tag, StringDecoder.decode("", ""))
    // Non-OK results are only logged, so no purchase is handled.
    if (billingResult.responseCode == 0) {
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
    // 1 is Purchase.PurchaseState.PURCHASED, so pending or unspecified purchases are left
    // untouched.
    if (purchase.purchaseState == 1) {
      // 检查是否需要确认购买
      if (!purchase.isAcknowledged) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
          .setPurchaseToken(purchase.purchaseToken)
          .build()

        // VIP is granted only in the success branch. On failure only a report is sent and the
        // purchase stays unacknowledged, so a later queryPurchases call would try to acknowledge
        // it again.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
          if (billingResult.responseCode
            == 0
          ) {
            // 确认成功，发放权益
            Log.d(tag, StringDecoder.decode("", ""))
            // The report joins the first product ID of the purchase with the device's Android ID.
            DeviceInfoReporter.report(
              purchase.products.get(0) + StringDecoder.decode("", "") + DeviceUtils.getAndroidID()
            )
            InSaver.instance.isVip = true
            InSaver.instance.purchase = purchase
          }else{
            Log.d(tag, StringDecoder.decode("", ""))
            DeviceInfoReporter.report(
              purchase.products.get(0) + StringDecoder.decode("", "") + DeviceUtils.getAndroidID()
            )
          }
        }
      } else {
        // 已确认购买，发放权益
        InSaver.instance.isVip = true
        // Already acknowledged purchases skip the network call and the report and grant VIP at
        // once, so repeated queries are harmless here.
        InSaver.instance.purchase = purchase
      }
    }
  }

  companion object {
    private var instance: BillingManager? = null

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    fun getInstance(): BillingManager {
      if (instance == null) {
        instance = BillingManager()
      }
      return instance!!
    }
  }
}
