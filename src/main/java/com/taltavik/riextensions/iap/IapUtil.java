/*
 * Package helpers for purchase verification, analytics events and product-type mapping.
 * verifyPurchase passes the native purchase to PlayFab validation. It then posts the purchase
 * details to a validation server behind a progress dialog and reads the JSON verdict.
 * fireAnalytics and fireAnalyticsCancelled log start or cancel events and reset
 * IAP.hasEventLogged, so IAP.onPurchaseComplete logs the finish once.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.playfab.Economy.PlayFabIapValidator;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

class IapUtil {

    /**
     * Returns false only when offline or when parsed JSON holds an is_valid_purchase other than
     * "1". A null reply, bad JSON or a missing key returns true. nativePurchaseObject must be a
     * Purchase.
     */
    protected static boolean verifyPurchase(IAPPurchase tPurchase, String cItemType) {
        Purchase nativePurchase = (Purchase) tPurchase.nativePurchaseObject;
        PlayFabIapValidator.validatePurchase(nativePurchase);

        //*************** For Verifying the purchase against the validation server *******************************/
        ProgressDialog pd = new ProgressDialogAndroid(0);
        pd.setMessage("Please wait...");
        pd.setVisible(true);

        // When offline, shows an error dialog, closes the progress dialog and returns false; the
        // PlayFab call above has already run.
        if (!Utility.isInternetConnected()) {
            String buttons[] = new String[]{"OK"};
            DialogboxManager.showOptionsDialog(-1, "Error", "Please check your internet connection", buttons, null, null);
            pd.setVisible(false);
            pd.dismiss();
            return false;
        }

        debugLog("Utility.java >>> Verifying purchase");

        String transactionId = nativePurchase.getDeveloperPayload();

        //If the developer payload is null or empty set the transaction id to device uid
        if (transactionId == null || transactionId.equals("")) {
            transactionId = Utility.getDeviceUID();
        }

        String url_ = "https://iap-validation.example/iap/validate_iap/validate.php";
        // Only the first SKU of the purchase is sent as product_id.
        String DATA_PACKAGE = Utility.getParametersAsString(Utility.getRequestParametersWithoutPrefs()) + "&app_id=" + nativePurchase.getPackageName() + "&product_id=" + nativePurchase.getSkus().get(0) + "&purchase_id=" + nativePurchase.getPurchaseToken() + "&developer_payload=" + transactionId + "&item_type=" + cItemType + "&appVersion=" + Utility.getAppVersion();

        String result = Utility.getStringResponseFromServer(url_, DATA_PACKAGE, "POST");

        pd.setVisible(false);
        pd.dismiss();

        // No response from the server is treated as a valid purchase
        if (result == null) {
            return true;
        }

        try {
            JSONObject orderJSON = new JSONObject(result);
            // get returns the raw value, so only the JSON string "1" matches; a numeric 1 or any
            // other value falls through to false.
            if (orderJSON.get("is_valid_purchase").equals("1")) {

                try {
                    // The test flag is copied to the purchase only for a valid result.
                    if (orderJSON.has("is_test_purchase")) {

                        tPurchase.isTestPurchase = (boolean) orderJSON.getBoolean("is_test_purchase");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                debugLog("Verifying purchase successful");

                if (orderJSON.has("log_data")) {
                    try {
                        AnalyticsManager.logServerData((JSONObject) orderJSON.getJSONObject("log_data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            // A reply that fails to parse is treated as a valid purchase.
            e.printStackTrace();
            return true;
        }

        debugLog("Verifying purchase failed");
        return false;
    }

    protected static void fireAnalytics(String productId) {
        // Reset so the next completion logs ri_iap_purchase_finished again.
        IAP.hasEventLogged = false;
        DictionaryKeyValue prefs = new DictionaryKeyValue();
        prefs.put("productID", productId);
        AnalyticsManager.logExtensionEvent("ri_iap_purchase", prefs, false);
    }

    protected static void fireAnalyticsCancelled(String productId) {
        IAP.hasEventLogged = false;
        DictionaryKeyValue prefs = new DictionaryKeyValue();
        prefs.put("productID", productId);
        AnalyticsManager.logExtensionEvent("ri_iap_purchaseCancelled", prefs, false);
    }

    private static void debugLog(String log) {
        Debug.print("IAP >> " + log);
    }

    /**
     * Unknown values fall back to INAPP; for example 5 returns the in-app type.
     */
    protected static String getProductType(int value) {
        switch (value) {
            case IAP.IAP_TYPE_INAPP:
                return BillingClient.SkuType.INAPP;
            case IAP.IAP_TYPE_SUBSCRIPTION:
                return BillingClient.SkuType.SUBS;
        }
        return BillingClient.SkuType.INAPP;
    }


    protected static void logPaymentEvent(boolean b) {

    }
}
