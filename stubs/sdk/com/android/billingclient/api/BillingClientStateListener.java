/* Stand-in for the Google Play Billing Library's BillingClientStateListener. */
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
