/* Stand-in for the Play Billing Library's PurchasesUpdatedListener (the end of a purchase flow; purchases may be null). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
