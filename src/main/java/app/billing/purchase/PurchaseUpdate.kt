package app.billing.purchase

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.vvvWWwWWwW_2

class PurchaseUpdate(val billingResult: vvvWWwWWwW_2, val purchases: List<Purchase>?)
