/* Stand-in for the Play Billing Library's ProductDetails: id, title and, for a subscription, its offers with their pricing
 * phases. The billing stand-in knows no products, so none is ever made here. */
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private String productId;
    private String title;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails() {}

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    /** The offers of a subscription; null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private String offerToken;
        private PricingPhases pricingPhases;

        private SubscriptionOfferDetails() {}

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        private PricingPhases() {}

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private String formattedPrice;

        private PricingPhase() {}

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
