/*
 * Defines a callback that receives a list of billing product details.
 */
package app.billing

import com.android.billingclient.api.ProductDetails

interface PurchasesListener {
    fun onPurchasesUpdated(purchase: List<ProductDetails>)
}
