/* Stand-in for the Play Billing Library's BillingClient. There is no Play Store here: it connects (onBillingSetupFinished with OK),
 * knows no products and no purchases, and so answers unpaid (empty lists); a purchase flow for an unknown product returns an error
 * result, and one for a known product ends with USER_CANCELED, since nobody can pay here. Callbacks run on the main looper, as the
 * library's do. Only a test's own call (BillingClient.ForTests) can make a product or a purchase known. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** What this stand-in knows: products by id, purchases by token. Empty unless a test fills it through ForTests. */
    private static final Map<String, ProductDetails> knownProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> knownPurchases = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Builder builder) {
        purchasesUpdatedListener = builder.listener;
    }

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
            List<ProductDetails> found = new ArrayList<>();
            BillingResult result = check();
            if (result == null) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    if (!isProductType(product.productType)) {
                        result = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid product type: " + product.productType);
                        found.clear();
                        break;
                    }
                    synchronized (BillingClient.class) {
                        ProductDetails details = knownProducts.get(product.productId);
                        if (details != null && details.productType.equals(product.productType)) {
                            found.add(details);
                        }
                    }
                }
            }
            listener.onProductDetailsResponse(result != null ? result : result(BillingResponseCode.OK, ""), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        post(() -> {
            List<Purchase> found = new ArrayList<>();
            BillingResult result = check();
            if (result == null && !isProductType(params.productType)) {
                result = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid product type: " + params.productType);
            }
            if (result == null) {
                synchronized (BillingClient.class) {
                    for (Purchase purchase : knownPurchases.values()) {
                        if (purchase.productType.equals(params.productType)) {
                            found.add(purchase);
                        }
                    }
                }
            }
            listener.onQueryPurchasesResponse(result != null ? result : result(BillingResponseCode.OK, ""), found);
        });
    }

    /**
     * An unknown product or offer gives ITEM_UNAVAILABLE, an owned one ITEM_ALREADY_OWNED. For a known product the flow "opens" (OK)
     * and ends, on the main looper, in the PurchasesUpdatedListener with USER_CANCELED: nobody can pay here.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult failure = check();
        if (failure != null) {
            return failure;
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy");
        }
        BillingFlowParams.ProductDetailsParams wanted = params.productDetailsParamsList.get(0);
        String productId = wanted.productDetails == null ? null : wanted.productDetails.getProductId();
        synchronized (BillingClient.class) {
            ProductDetails known = knownProducts.get(productId);
            if (known == null || !hasOffer(known, wanted.offerToken)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product: " + productId);
            }
            for (Purchase purchase : knownPurchases.values()) {
                if (purchase.getProducts().contains(productId)) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Already owned: " + productId);
                }
            }
        }
        post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Nobody can pay here"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        post(() -> {
            BillingResult result = check();
            if (result == null) {
                synchronized (BillingClient.class) {
                    Purchase purchase = knownPurchases.get(params.getPurchaseToken());
                    if (purchase == null) {
                        result = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
                    } else {
                        knownPurchases.put(purchase.getPurchaseToken(), purchase.acknowledge());
                        result = result(BillingResponseCode.OK, "");
                    }
                }
            }
            listener.onAcknowledgePurchaseResponse(result);
        });
    }

    /** Null when connected, else the SERVICE_DISCONNECTED result. */
    private BillingResult check() {
        return ready ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected; call startConnection first");
    }

    private static boolean isProductType(String type) {
        return ProductType.SUBS.equals(type) || ProductType.INAPP.equals(type);
    }

    private static boolean hasOffer(ProductDetails details, String offerToken) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null) {
            return true;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * For tests only: nothing in src/main calls this. The one way to make a product or a purchase known to every BillingClient in
     * this process; {@link #clear()} forgets them again.
     */
    public static final class ForTests {
        private ForTests() {}

        /** Makes a product known. A subscription ({@link ProductType#SUBS}) gets one offer with one pricing phase. */
        public static ProductDetails addProduct(String productId, String productType, String title, String formattedPrice,
                String offerToken) {
            List<ProductDetails.SubscriptionOfferDetails> offers = null;
            if (ProductType.SUBS.equals(productType)) {
                ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                        Collections.singletonList(new ProductDetails.PricingPhase(formattedPrice)));
                offers = Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(offerToken, phases));
            }
            ProductDetails details = new ProductDetails(productId, productType, title, offers);
            synchronized (BillingClient.class) {
                knownProducts.put(productId, details);
            }
            return details;
        }

        /** Makes a purchase of one product known; purchaseState is a {@link Purchase.PurchaseState} value. */
        public static Purchase addPurchase(String productId, String productType, String purchaseToken, int purchaseState,
                boolean acknowledged) {
            Purchase purchase = new Purchase(Collections.singletonList(productId), productType, purchaseToken, purchaseState,
                    acknowledged);
            synchronized (BillingClient.class) {
                knownPurchases.put(purchaseToken, purchase);
            }
            return purchase;
        }

        public static void clear() {
            synchronized (BillingClient.class) {
                knownProducts.clear();
                knownPurchases.clear();
            }
        }
    }
}
