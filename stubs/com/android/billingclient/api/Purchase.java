/* Stand-in for the Play Billing Library's Purchase: products, token, state and acknowledgement of one purchase. Only a test's own call
 * (BillingClient.ForTests) makes one. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    final String productType;

    Purchase(List<String> products, String productType, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.products = Collections.unmodifiableList(products);
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    Purchase acknowledge() {
        return new Purchase(products, productType, purchaseToken, purchaseState, true);
    }

    @Override
    public String toString() {
        return "Purchase{products=" + products + ", purchaseToken=" + purchaseToken + ", purchaseState=" + purchaseState
                + ", acknowledged=" + acknowledged + "}";
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
