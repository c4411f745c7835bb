/*
 * Stand-in for the Google Play Billing Library's SkuDetails. With no store behind it, a product
 * has its id as title, no description and one plain price: 0.99 US dollars.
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

    public String getPrice() { return "$0.99"; }

    public long getPriceAmountMicros() { return 990000L; }

    public String getPriceCurrencyCode() { return "USD"; }

    @Override
    public String toString() { return "SkuDetails: " + sku + " (" + type + ")"; }
}
