/* Stand-in for the Play Billing Library's Purchase: products, token, state and acknowledgement of one purchase. The billing
 * stand-in knows no purchases, so none is ever made here. */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private List<String> products;
    private String purchaseToken;
    private int purchaseState;
    private boolean acknowledged;

    private Purchase() {}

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

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
