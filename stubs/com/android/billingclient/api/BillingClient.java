/* Stand-in for the Play Billing Library's BillingClient. There is no Play Store here: it connects (onBillingSetupFinished with OK),
 * knows no products and no purchases, and so answers unpaid (empty lists); a purchase flow returns an error result and an
 * acknowledgement finds no purchase. Callbacks run on the main looper, as the library's do. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;

public class BillingClient {
    private volatile boolean ready;

    private BillingClient() {}

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        post(() -> {
            BillingResult result = check();
            if (result == null) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    if (!isProductType(product.productType)) {
                        result = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid product type: " + product.productType);
                        break;
                    }
                }
            }
            listener.onProductDetailsResponse(result != null ? result : result(BillingResponseCode.OK, ""), new ArrayList<>());
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        post(() -> {
            BillingResult result = check();
            if (result == null && !isProductType(params.productType)) {
                result = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid product type: " + params.productType);
            }
            listener.onQueryPurchasesResponse(result != null ? result : result(BillingResponseCode.OK, ""), new ArrayList<>());
        });
    }

    /** No product is known here, so a flow never opens: ITEM_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult failure = check();
        if (failure != null) {
            return failure;
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy");
        }
        ProductDetails wanted = params.productDetailsParamsList.get(0).productDetails;
        return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product: " + (wanted == null ? null : wanted.getProductId()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        post(() -> {
            BillingResult result = check();
            listener.onAcknowledgePurchaseResponse(result != null ? result : result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"));
        });
    }

    /** Null when connected, else the SERVICE_DISCONNECTED result. */
    private BillingResult check() {
        return ready ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected; call startConnection first");
    }

    private static boolean isProductType(String type) {
        return ProductType.SUBS.equals(type) || ProductType.INAPP.equals(type);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private Builder() {}

        /** No purchase ever updates here, so the listener is never called. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds with no purchases-updated listener set, unlike the library, whose build
         * throws IllegalArgumentException when the listener is missing.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * Only six of the library's response codes exist here, with its values; codes such as
     * BILLING_UNAVAILABLE, ERROR and ITEM_ALREADY_OWNED are absent.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
