/*
 * Stand-in for the Google Play Billing Library's Purchase. The stand-in store never creates one
 * (nothing is ever owned); the type is here for the code that reads purchases. Only a test's own
 * subclass, handed over through BillingClient.paidAnswer, stands for a paid one.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase
{
    public static final class PurchaseState
    {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult
    {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList)
        {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return billingResult.getResponseCode(); }

        public BillingResult getBillingResult() { return billingResult; }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }

    protected Purchase() {}

    public String getOrderId() { return ""; }

    public String getPackageName() { return ""; }

    public ArrayList<String> getSkus() { return new ArrayList<>(); }

    public long getPurchaseTime() { return 0L; }

    public int getPurchaseState() { return PurchaseState.UNSPECIFIED_STATE; }

    public String getDeveloperPayload() { return ""; }

    public String getPurchaseToken() { return ""; }

    public String getOriginalJson() { return ""; }

    public String getSignature() { return ""; }

    public boolean isAcknowledged() { return false; }
}
