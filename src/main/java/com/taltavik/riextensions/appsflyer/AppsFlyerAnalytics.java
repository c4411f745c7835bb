/*
 * Forwards named analytics events and in-app purchase validations to the AppsFlyer SDK. A plain
 * event goes out only when AppsFlyerManager has set up the SDK and initialize() has been called
 * since the last init(). Even then, the static include and exclude lists must admit the event
 * name. Those lists are shared static state, filled by AppsFlyerManager from remote config and
 * editable at runtime. Purchases skip the filter but need a parsed price, a currency, and the
 * purchase data and signature.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics {

    /**
     * Whitelist: when non-empty, only names listed here are sent; empty or null admits every name.
     */
    private static ArrayList<String> includedEvents = new ArrayList<String>();
    /**
     * Blacklist checked alongside the whitelist; a name here is always dropped, even if it is also
     * whitelisted.
     */
    private static ArrayList<String> excludedEvents = new ArrayList<String>();
    /**
     * Second gate next to the manager's own flag; cleared by init() and set only by initialize().
     */
    private static boolean isInitialized = false;

    /**
     * Closes the gate until initialize() is called again; existing list entries are kept, and only
     * null lists are re-created.
     */
    protected static void init() {
        isInitialized = false;
        initializeEventLists();
    }

    public static void initialize() {
        isInitialized = true;
    }

    public static void logEvent(String key, Map<String, String> params) {
        // Any failure, including a null params map rejected by putAll, is swallowed so analytics
        // never disturbs the caller.
        try {
            if (!AppsFlyerManager.getInstance().isInitialized() || !isInitialized)
                return;
            _logEvent(key, params);
        } catch (Exception e) {
        }
    }


    public static void logPaymentEvent(String productId, String purchaseData, String signature) {
        try {
            // Public key handed to the SDK for purchase validation; a missing entry throws here
            // and the whole call does nothing.
            String key = ExtensionManager.idsDictionary.get("iap_publickey").toString();
            IAPProduct productInfoObj[] = IAP.getProductInfoById(new String[]{productId});
            String productPrice = null;
            String currencyCode = null;

            // Price and currency come from the first product returned for productId; without one,
            // nothing is sent.
            if (productInfoObj != null && productInfoObj.length > 0 && productInfoObj[0] != null) {

                productPrice = parseProductPrice(productInfoObj[0].price);
                currencyCode = productInfoObj[0].currencyCode;


            }

            Map<String, String> additionalParams = new HashMap<String, String>();
            additionalParams.put("campaign", InstallReferrerUtility.getInstance().campaign);
            additionalParams.put("session_num", ExtensionManager.lauchCount + "");
            additionalParams.put("day_num", ExtensionManager.currentDay);
            // All four values are required; otherwise the purchase is silently not logged.
            if (productPrice != null && currencyCode != null && purchaseData!=null && signature!=null) {
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase((Context) ExtensionManager.context, key, purchaseData, signature, productPrice, currencyCode, additionalParams);
            }
        } catch (Exception e) {

        }
    }

    private static void _logEvent(String key, Map<String, String> params) {
        if (shouldDiscardEvent(key)) {
            return;
        }
        // Copied into an Object-valued map because the SDK's logEvent takes Map<String, Object>.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.putAll(params);
        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.context, key, eventValue);
    }

    /**
     * Re-creates the lists if deallocateLists() nulled them; a name already present is not added
     * twice.
     */
    public static void addEventsToIncludedList(String eventName) {
        initializeEventLists();
        if (!includedEvents.contains(eventName)) includedEvents.add(eventName);
    }

    public static void addEventsToExcludedList(String eventName) {
        initializeEventLists();
        if (!excludedEvents.contains(eventName)) excludedEvents.add(eventName);
    }

    //Remove events from either included/excluded list
    public static void removeEventsFromIncludedList(String eventName) {
        initializeEventLists();
        includedEvents.remove(eventName);
    }

    public static void removeEventsFromExcludedList(String eventName) {
        initializeEventLists();
        excludedEvents.remove(eventName);
    }

    public static void flushIncludedList() {
        if (includedEvents != null) includedEvents.clear();
    }

    public static void flushExcludedList() {
        if (excludedEvents != null) excludedEvents.clear();
    }

    /**
     * After this, add and remove calls re-create the lists on demand, and shouldDiscardEvent
     * treats null lists as empty, so every event passes the filter.
     */
    public static void deallocateLists() {
        flushIncludedList();
        flushExcludedList();

        includedEvents = null;
        excludedEvents = null;
    }

    private static void initializeEventLists() {
        if (includedEvents == null) includedEvents = new ArrayList<String>();

        if (excludedEvents == null) excludedEvents = new ArrayList<String>();
    }

    /**
     * Example: with included [purchase, level_up] and excluded [level_up], purchase is kept,
     * level_up is dropped by the exclusion, and tutorial is dropped for not being included.
     */
    private static boolean shouldDiscardEvent(String eventName) {
        boolean discardEvent = false;

        boolean includedListHasEvent = true;
        if (includedEvents != null && !includedEvents.isEmpty() && !includedEvents.contains(eventName)) {
            includedListHasEvent = false;
        }

        boolean excludedListHasEvent = false;
        if (excludedEvents != null && excludedEvents.contains(eventName)) {
            excludedListHasEvent = true;
        }

        // Check for events inclusion & exclusion in both lists
        if (includedListHasEvent == false || excludedListHasEvent == true) {
            discardEvent = true;
        }
        return discardEvent;
    }

    /**
     * Strips currency symbols and spaces, then drops commas: "$1,299.00" becomes "1,299.00" and
     * then "1299.00".
     */
    static private String parseProductPrice(String price)
    {
        String formattedPrice = price.replaceAll("[^\\d,.]+", "");
        formattedPrice = formattedPrice.trim();
        if(formattedPrice.contains(","))
        {
            formattedPrice = formattedPrice.replace(",", "");
        }
        return formattedPrice;
    }

}
