/* Stand-in for the Google Play Billing Library's BillingFlowParams: carries the product to buy. */
package com.android.billingclient.api;

public final class BillingFlowParams
{
    private SkuDetails skuDetails;

    public static final class Builder
    {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { params.skuDetails = skuDetails; return this; }

        public BillingFlowParams build() { return params; }
    }

    public static Builder newBuilder() { return new Builder(); }

    public SkuDetails getSkuDetails() { return skuDetails; }
}
