/* Stand-in for the Google Play Billing Library's ConsumeParams: carries a purchase token. */
package com.android.billingclient.api;

public final class ConsumeParams
{
    private String purchaseToken;

    public static final class Builder
    {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) { params.purchaseToken = purchaseToken; return this; }

        public ConsumeParams build() { return params; }
    }

    public static Builder newBuilder() { return new Builder(); }

    public String getPurchaseToken() { return purchaseToken; }
}
