/*
 * Holds a billing result together with its purchase list, which may be null.
 */
package app.billing.purchase

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult

class PurchaseUpdate(val billingResult: BillingResult, val purchases: List<Purchase>?)
