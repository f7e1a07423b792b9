package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingFlowParams (an AAR; the billing service is not here).
 */
public final class BillingFlowParams {

    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
