/* Stand-in for the Google Play Billing Library's AcknowledgePurchaseParams: carries a purchase token. */
package com.android.billingclient.api;

/**
 * build keeps no check for a missing token, unlike the library, which throws.
 */
public final class AcknowledgePurchaseParams
{
    private String purchaseToken;

    public static final class Builder
    {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) { params.purchaseToken = purchaseToken; return this; }

        public AcknowledgePurchaseParams build() { return params; }
    }

    public static Builder newBuilder() { return new Builder(); }

    public String getPurchaseToken() { return purchaseToken; }
}
