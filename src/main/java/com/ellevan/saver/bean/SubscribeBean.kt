/*
 * One subscription offer: Play Billing ProductDetails, sku, offer token, plus price, title and
 * description texts, all empty by default.
 */
package com.ellevan.saver.bean

import com.android.billingclient.api.ProductDetails

class SubscribeBean {
    var productDetails: ProductDetails? = null
    var sku: String = ""
    var offerToken: String = ""
    var price: String = ""
    var priceLine: String = ""
    var title: String = ""
    var titleTag: String = ""
    var des: String = ""
}
