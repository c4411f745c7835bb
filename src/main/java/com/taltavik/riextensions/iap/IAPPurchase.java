/*
 * Data record for one purchase: store order fields, the raw JSON, and the native Billing Purchase
 * object. On construction, if remote config disables ads for purchasers and the native object is
 * in the PURCHASED state, interstitial ads are turned off.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

public class IAPPurchase {
    /**
     * Values for the state field; the constructor stores state as passed and does not map these.
     */
    public static final int STATE_PURCHASED = 0;
    public static final int STATE_CANCELED = 1;
    public static final int STATE_REFUNDED = 2;
    public String orderId;
    public String productId;
    public long time;
    public int state;
    public String payload;
    public String token;
    public String originalData;
    public boolean isTestPurchase = false;
    /**
     * Expected to hold a Billing Purchase; IapUtil.verifyPurchase and the constructor cast it.
     */
    public Object nativePurchaseObject = null;
    public String packageName;
    public String itemType;

    public IAPPurchase(String orderId, String productId, long time, int state, String payload, String token, String orgData, Object nativePurchaseObject, String itemType, String appId) {
        super();
        this.orderId = orderId;
        this.productId = productId;
        this.time = time;
        this.state = state;
        this.payload = payload;
        this.token = token;
        this.originalData = orgData;
        this.nativePurchaseObject = nativePurchaseObject;
        this.itemType = itemType;
        // appId is stored as packageName.
        this.packageName = appId;
        // Starts false and is updated only from the validation server reply in
        // IapUtil.verifyPurchase.
        this.isTestPurchase = false;

        // A null or non-Purchase native object, or a config failure, is swallowed, so construction
        // always completes.
        try {
            if (AppInitializeConfig.getInstance().disableAdsForPurchasers) {
                if (((Purchase) nativePurchaseObject).getPurchaseState()== Purchase.PurchaseState.PURCHASED) {
                    AdManager.disableInterstitialAdForPurchaser();
                }
            }
        } catch (Exception ignored) {

        }
    }


    @Override
    public String toString() {
        return "IAPPurchase [orderId=" + orderId + ", productId=" + productId + ", time=" + time + ", state=" + state + ", payload=" + payload + ", token=" + token + ", originalData=" + originalData + ",itemType="+itemType+"]";
    }

    public void toJSONString() {

    }

    public static IAPPurchase parseJSON(String jSon) {

        return null;
    }
}
