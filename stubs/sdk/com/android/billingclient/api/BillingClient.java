/*
 * Stand-in for the Google Play Billing Library's BillingClient (com.android.billingclient:billing 4.x).
 * No store is reached: the client connects at once, lists each asked product at one plain price,
 * owns nothing, and every purchase flow ends as if the user cancelled it (USER_CANCELED).
 * The one way to a paid answer is the paidAnswer hook, which nothing in the build sets: only tests do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * What a store that took payment would answer, for tests alone: null (as every run leaves it)
     * keeps the store unpaid.
     */
    public interface PaidAnswer
    {
        /** The purchases the store holds of this type. */
        List<Purchase> owned(String skuType);

        /** The purchase a flow for this product ends with, or null for unpaid. */
        Purchase purchase(String sku, String skuType);
    }

    public static PaidAnswer paidAnswer;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener)
    {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection()
    {
        connected = false;
    }

    public boolean isReady()
    {
        return connected;
    }

    /** Each asked product is listed, with its id as title and the one stand-in price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener)
    {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList())
        {
            list.add(new SkuDetails(sku, params.getSkuType()));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    /** Nothing is ever owned (unless a test set paidAnswer). */
    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> owned = paidAnswer == null ? new ArrayList<Purchase>() : paidAnswer.owned(skuType);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    /** The flow opens and the user leaves it unpaid: the listener hears USER_CANCELED with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        SkuDetails details = params.getSkuDetails();
        Purchase paid = paidAnswer == null ? null : paidAnswer.purchase(details.getSku(), details.getType());
        if (listener != null && paid != null)
        {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            listener.onPurchasesUpdated(result, purchases);
        }
        else if (listener != null)
        {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener)
    {
        if (paidAnswer != null)
        {
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
            return;
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener)
    {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
    }
}
