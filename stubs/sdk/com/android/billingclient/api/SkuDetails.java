/*
 * Stand-in for the Google Play Billing Library's SkuDetails. With no store behind it, a product
 * has its id as title, no description and no price.
 */
package com.android.billingclient.api;

public class SkuDetails
{
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type)
    {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() { return sku; }

    public String getType() { return type; }

    public String getTitle() { return sku; }

    public String getDescription() { return ""; }

    public String getPrice() { return ""; }

    public long getPriceAmountMicros() { return 0L; }

    public String getPriceCurrencyCode() { return ""; }

    @Override
    public String toString() { return "SkuDetails: " + sku + " (" + type + ")"; }
}
