package app.billing

import com.android.billingclient.api.VWWwWvVwVV_2

interface PurchasesListener {
    fun onPurchasesUpdated(purchase: List<VWWwWvVwVV_2>)
}
