/*
 * Static front end over IapImpl for one-time products and subscriptions. init registers the
 * singleton as a lifecycle listener and starts IapImpl initialization on a background thread. Each
 * lookup, purchase and consume call then waits in checkInitialization until OnInitialized sets
 * isInitialized. A purchase start logs an analytics event that resets hasEventLogged, so
 * onPurchaseComplete logs the finish once per attempt. onResume shares progressDialog and
 * shouldDismissProgressDialog with purchase code to close a leftover dialog and mark the purchase
 * cancelled.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.BillingClient;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Objects;

/**
 * <h1>IAP</h1>
 * IAP is a general Interface for purchasing products in the game
 * Other than InApp Purchases, IAP also provides Functionality to subscribe to
 * recurring purchases
 *
 */
public class IAP implements LifeCycleEventListener {
    /**
     * Type codes that getProductType maps to Billing library types; any other value maps to
     * in-app.
     */
    public static final int IAP_TYPE_INAPP = 0;
    public static final int IAP_TYPE_SUBSCRIPTION = 1;


    /**
     * Public result codes for callers, kept in the 101 to 105 range.
     */
    public static final int RESPONSE_OK = 101;
    public static final int RESPONSE_USER_CANCELLED = 102;
    public static final int RESPONSE_NOT_CONSUMED = 103;
    public static final int RESPONSE_NOT_OWNED = 104;
    public static final int RESPONSE_FAILED = 105;
    /**
     * Read and then reset to false by onResume; while false at resume time, an open progress
     * dialog is closed as abandoned.
     */
    public static boolean shouldDismissProgressDialog = false;
    /**
     * Set only by OnInitialized and cleared by initStatics; checkInitialization polls it.
     */
    public static boolean isInitialized = false;
    /**
     * Cleared by IapUtil at each purchase start and set by onPurchaseComplete, so the finished
     * event is logged once per attempt.
     */
    public static boolean hasEventLogged = false;
    private static VoidedPurchaseApiListener voidedPurchaseListener;
    private static String voidedApiRequestUrl;
    /**
     * Set when onResume closes a leftover progress dialog, and cleared again at the start of every
     * checked call.
     */
    private static boolean purchaseCancelled = false;
    public static ProgressDialog progressDialog;
    /**
     * When set, showMessageBox sends title and message here instead of showing the built-in
     * dialog.
     */
    private static MessageListener messageListener = null;
    private static IAP instance = null;

    private IAP() {

    }

    /**
     * Lazy singleton without synchronization; the instance serves as lifecycle listener and for
     * the voided-purchase calls.
     */
    public static IAP getInstance() {

        if (instance == null) instance = new IAP();
        return instance;

    }

    /**
     * Resets the three static flags and IapImpl's statics; hasEventLogged, the listeners and
     * progressDialog keep their values.
     */
    public static void initStatics() {
        isInitialized = false;
        purchaseCancelled = false;
        shouldDismissProgressDialog = false;


        IapImpl.initStatics();
    }


    /**
     * Registers the IAP lifecycle listener and initializes the IAP service on a background thread
     */
    public static void init() {
        debugLog("init");

        // Registered before the key check, so lifecycle callbacks arrive even when init returns
        // early below.
        ExtensionManager.listeners.add(getInstance());
        try {
            // Without an iap_publickey entry initialization never starts, so isInitialized stays
            // false and later checked calls keep waiting.
            if (ExtensionManager.idsDictionary.get("iap_publickey") == null) {
                debugLog("iap_publickey NOT FOUND !!!");
                return;
            }
            String key = (String) ExtensionManager.idsDictionary.get("iap_publickey");

            // On failure the exception is dropped after InitTracker is told, leaving isInitialized
            // false.
            Runnable backgroundThread = new Runnable() {
                @Override
                public void run() {

                    try {
                        IapImpl.getInstance().initialize();
                        InitTracker.onModuleInitSuccessful(IAP.class.getSimpleName());

                    } catch (Exception e) {
                        InitTracker.onModuleFailedToInit(IAP.class.getSimpleName());

                    }
                }
            };
            new Thread(backgroundThread).start();

        } catch (Exception e) {
            e.printStackTrace();
            Utility.reportError("IAP->init", e);
        }
    }

    /**
     * Notifies that the IAP is initialized
     */
    protected static void OnInitialized() {
        isInitialized = true;
    }

    /**
     * This method will return back an instance of IAPProduct which
     * contains all the details of the product, based on the products available
     * in your Google Play Console and the productId.
     */
    public static IAPProduct[] getProductInfoById(String[] id) {
        debugLog("getProductInfoById: called");
        // Blocks until initialized; any Throwable from the lookup is reported and turns into a
        // null return.
        checkInitialization();
        try {
            return IapImpl.getInstance().getProductInfoById(id);
        } catch (Throwable e) {
            e.printStackTrace();
            Utility.reportError("IAP->getProductInfoById", e);
        }
        return null;
    }

    /**
     * This method will return back an instance of IAPProduct which
     * contains all the details of the subscription, based on the subscription available
     * in your Google Play Console and the productId.
     */
    public static IAPProduct[] getSubscriptionInfoById(String[] id) {
        debugLog("getProductInfoById: called");
        // Same waiting and null-on-error behaviour as the product lookup.
        checkInitialization();
        try {
            return IapImpl.getInstance().getSubscriptionInfoById(id);
        } catch (Throwable e) {
            e.printStackTrace();
            Utility.reportError("IAP->getProductInfoById", e);
        }
        return null;
    }

    /**
     * Passes offer tokens alongside the ids; same waiting and null-on-error behaviour.
     */
    public static IAPProduct[] getProductInfoById(String[] id, String[] offerTokens) {
        debugLog("getProductInfoById: called");
        checkInitialization();
        try {
            return IapImpl.getInstance().getProductInfoById(id, offerTokens);
        } catch (Throwable e) {
            e.printStackTrace();
            Utility.reportError("IAP->getProductInfoById", e);
        }
        return null;
    }


    /**
     * This method will display the purchase dialog and return a purchase object.
     * Based on if the user has made a purchase this is returned by the method.
     */
    public static IAPPurchase purchaseProduct(String productId, String payload, boolean shouldAutoConsume) {
        // Throws NullPointerException before any waiting or analytics if no PendingPurchases
        // listener was given through setListeneer.
        Objects.requireNonNull(IapImpl.getInstance().getListener(), "Iap Listner cannot be null");
        debugLog("purchaseProduct " + productId);
        checkInitialization();
        try {
            // Logs ri_iap_purchase and resets hasEventLogged; an analytics failure does not stop
            // the purchase.
            IapUtil.fireAnalytics(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IAPPurchase tPurchase = IapImpl.getInstance().purchaseProduct(productId, payload, BillingClient.SkuType.INAPP, shouldAutoConsume);
        return tPurchase;
    }

    public static String getProductType(int value) {
        return IapUtil.getProductType(value);

    }

    /**
     * This method will help you subscribe the user to recurring payments.
     */
    public static IAPPurchase purchaseSubscription(String productId, String payload) {
        // Unlike purchaseProduct there is no listener check here.
        debugLog("purchaseSubscription " + productId);
        checkInitialization();
        try {
            IapUtil.fireAnalytics(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subscriptions are requested with auto-consume always false.
        IAPPurchase tPurchase = IapImpl.getInstance().purchaseProduct(productId, payload, BillingClient.SkuType.SUBS, false);
        return tPurchase;
    }

    public static void setMessageListener(MessageListener msgListener) {
        messageListener = msgListener;
    }

    public static void showMessageBox(int ID, String title, String message,
                                      String[] buttons, Runnable[] runnables, DialogboxListener listener) {
        // With a MessageListener set, only title and message reach it; ID, buttons, runnables and
        // listener are ignored.
        if (messageListener != null)
            messageListener.showMessage(title, message);
        else
            DialogboxManager.showOptionsDialog(ID, title, message, buttons, runnables, listener);
    }

    public static int consume(IAPPurchase purchase) {
        // purchase must be non-null, since it is dereferenced here before the initialization wait.
        debugLog("consume " + purchase.productId);
        checkInitialization();
        return IapImpl.getInstance().consume(purchase);
    }

    public static int getReponseCode() {
        return IapImpl.getInstance().getResponseCode();
    }

    /**
     * Polls once a second on the calling thread and returns only after isInitialized turns true,
     * so a call on the UI thread before then blocks that thread.
     */
    private static void checkInitialization() {
        if (!isInitialized) {
            debugLog("IAP not initialized, waiting...");
        }
        while (!isInitialized) {
            Utility.sleepThread(1000);
        }
        // Every checked call starts a fresh attempt as not cancelled.
        purchaseCancelled = false;
    }


    /**
     * Stores the listener in IapImpl; purchaseProduct refuses to run until this is done.
     */
    public static void setListeneer(PendingPurchases listener) {
        IapImpl.getInstance().setListener(listener);
    }

    public static void restorePurchasesPending() {
        IapImpl.getInstance().processPendingRequest();
    }

    /**
     * Fetches an access token, builds the voided-purchases URL from it plus each preference pair,
     * and hands the response or a fixed failure text to the listener from setListener. With no
     * token it returns without any callback; that listener must be set before a result arrives.
     */
    public void getVoidedPurchases(DictionaryKeyValue userPrefs) {
        String tid = null;
        String tToken = null;
        tToken = Utility.getRequestToServer(Utility.GOOGLE_API_CONNECT_URL);
        tToken = Utility.getRequestToServer(Utility.TOKEN_ACCESS_URL);
        if (tToken == null)
            return;
        voidedApiRequestUrl = Utility.VOIDED_API_URL + tToken;

        if (userPrefs != null) {
            Object[] tIds = userPrefs.getAllKeys();
            for (int i = 0; i < tIds.length; i++) {
                // Every preference value is cast to String, so a value of another type throws
                // ClassCastException.
                String tVal = (String) userPrefs.get(tIds[i]);
                appendToGetUrl((String) tIds[i], tVal);
            }
        }
        tid = Utility.getRequestToServer(voidedApiRequestUrl);
        if (tid == null) {
            voidedPurchaseListener.voidedPurchasesResult("Unable to Retrieve Voided Purchase data");

        } else {
            debugLog("Voided purchases were retrieved successfully");
            voidedPurchaseListener.voidedPurchasesResult(tid);

        }
    }

    private void appendToGetUrl(String id, String producId) {
        // Each call adds ?id=value to the end of the stored URL.
        voidedApiRequestUrl = voidedApiRequestUrl + "?" + id + "=" + producId;
    }

    public void setListener(VoidedPurchaseApiListener listener) {
        voidedPurchaseListener = listener;
    }


    /**
     * Logs ri_iap_purchase_finished, and cPaymentEvent when non-null, only for the first
     * completion after a purchase start.
     */
    protected static void onPurchaseComplete(DictionaryKeyValue prefs, String cPaymentEvent) {
        //flag to prevent multiple event logging while making and verifying a purchase
        if (!hasEventLogged) {
            hasEventLogged = true;
            AnalyticsManager.logExtensionEvent("ri_iap_purchase_finished", prefs, false);
            if (cPaymentEvent != null) {
                AnalyticsManager.logExtensionEvent(cPaymentEvent, prefs, false);
            }
        }
    }


    @Override
    public void onBackKey(Object o) {

    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onResume(Object o) {

        // Closing the dialog here also marks the purchase as cancelled.
        if (shouldDismissProgressDialog == false && progressDialog != null) {
            progressDialog.setVisible(false);
            progressDialog.dismiss();
            purchaseCancelled = true;
        }
        // Cleared on each resume, so a request to keep the dialog covers one resume only.
        shouldDismissProgressDialog = false;
    }

    @Override
    public void onExit(Object o) {
        try {
            // Releases IapImpl on exit; errors are only printed.
            IapImpl.getInstance().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object obj) {
        try {
            debugLog("onActivityResult " + requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    private static void debugLog(String log) {
        Debug.print("IAP >> " + log);
    }


    /**
     * Callbacks IapImpl uses for transaction results and restored pending purchases; set through
     * setListeneer.
     */
    public interface PendingPurchases {
        void onTransactionSuccessful(String transactionID, String originalJson, IAPPurchase purchase);

        void onTransactionFailed(String cTransactionID, String originalJson, IAPPurchase purchase);

        void restorePendingPurchases(String originalJson, IAPPurchase purchase);
    }

    /**
     * Receives either the voided-purchase response body or the failure message.
     */
    interface VoidedPurchaseApiListener {
        public void voidedPurchasesResult(String tResult);
    }
}
