/*
 * Wraps the Play Billing client so callers on worker threads can make blocking product lookups,
 * purchases and consumes: each async library call is started, and the calling thread then sleeps
 * in one-second steps until a callback sets a shared field (waitingForProductDetails,
 * isPurchaseComplete or consumeResponseCode). One lazily built instance keeps a cache of owned
 * purchases keyed by first SKU, which getPurchaseInfo and onPurchasesUpdated fill through
 * processPurchases; processPurchases also acknowledges purchased items. Purchases that come back
 * pending are saved in Storage with a timestamp and count as pending for twelve hours. When such a
 * purchase later completes, onPurchasesUpdated delivers it to the listener or to a dynamic
 * product, and marks the response so the waiting purchaseProduct returns without dialogs.
 * initialize must run first because it creates the billing client, and library response codes are
 * turned into the 101–105 and 111 codes that the rest of the extension uses.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered as the billing client's purchase listener in initialize, so every purchase result the
 * client reports reaches onPurchasesUpdated.
 */
public class IapImpl implements PurchasesUpdatedListener
{

    /**
     * Marker stored in responseCode when a previously pending purchase completes.
     * getIAPResponseCode passes it through unchanged, so purchaseProduct can tell it apart from a
     * normal OK (101). The switch there compiles only because this value differs from every
     * library constant it lists.
     */
    private static final int PENDING_PURCHASE_CONSUMED = 111;
    /**
     * Thread that runs the setup or reconnect work. A new one starts only when this is null or has
     * finished, so overlapping callbacks do not start a second one.
     */
    private static Thread initializingThread = null;
    private static IapImpl instance;
    /**
     * Cleared by the constructor, so each fresh instance starts with no value; nothing else in
     * this class reads or writes it.
     */
    public static String spotToPurchase = null;
    /**
     * Receives restored, successful and failed transactions. setListener ignores null, so once set
     * it stays until the instance is dropped.
     */
    private IAP.PendingPurchases listener;
    private BillingClient billingClient;
    /**
     * Twelve hours in milliseconds (12 × 60 × 60 × 1000 = 43,200,000). A pending entry saved at
     * time t counts as pending while t + 43,200,000 is later than the current time.
     */
    private static final Long PURCHASE_TIMEOUT = (long) 12 * 60 * 60 * 1000;

    public IAP.PendingPurchases getListener()
    {
        return listener;
    }

    protected void setListener(IAP.PendingPurchases listener)
    {
        if (listener != null)
        {
            this.listener = listener;
        }
    }

    /**
     * Lazily creates the shared instance. After initStatics, the next call builds a new one with
     * an empty cache and no billing client until initialize runs.
     */
    public static IapImpl getInstance()
    {
        if (instance == null)
        {
            instance = new IapImpl();
        }

        return instance;
    }

    /**
     * Drops the activity reference and the instance so the next getInstance starts over; it does
     * not end the billing connection, which onDestroy does.
     */
    public static void initStatics()
    {
        if (instance != null)
        {
            instance.activity = null;
        }

        instance = null;
    }

    private Activity activity;

    /**
     * True while a SKU-details query is in flight. getSkuDetails waits for it to clear before
     * starting a query, and again until its own callback clears it.
     */
    private boolean waitingForProductDetails = false;

    /**
     * Set false by purchaseProduct before it launches the billing flow, and set true by every path
     * of onPurchasesUpdated, including its catch, which ends the wait loop.
     */
    public boolean isPurchaseComplete = false;

    /**
     * Holds the raw library code from the last purchase or consume callback,
     * PENDING_PURCHASE_CONSUMED, or -1 after a reset; getResponseCode maps it, and -1 maps to 105.
     */
    private int responseCode = -1;

    /**
     * -1 means the consume callback has not arrived yet; consume polls until it changes.
     */
    private int consumeResponseCode = -1;

    /**
     * Cache of owned purchases keyed by each purchase's first SKU, rebuilt by getPurchaseInfo and
     * added to by onPurchasesUpdated.
     */
    private DictionaryKeyValue purchases = new DictionaryKeyValue();

    private IapImpl()
    {
        super();
        spotToPurchase = null;
    }

    protected void initialize()
    {
        // ExtensionManager.context must be an Activity, because it is cast directly here and later
        // used to launch the billing flow.
        activity = (Activity) ExtensionManager.context;

        // Enables pending purchases and registers this instance for every purchase update the
        // client delivers.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult)
            {
                // Setup results that arrive after IAP reports initialized are ignored, so a later
                // reconnect neither refreshes the cache nor calls IAP.OnInitialized again.
                if (IAP.isInitialized == false)
                {

                    // Skip if an initialization thread is already running.
                    if (!(initializingThread != null && initializingThread.isAlive()) && !IAP.isInitialized)
                    {

                        try
                        {
                            initializingThread = new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    int responseCode = billingResult.getResponseCode();
                                    logIabMessage("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());

                                    if (responseCode == BillingClient.BillingResponseCode.OK)
                                    {
                                        // The billing client is ready. You can query purchase here.
                                        logIabMessage("onBillingSetupFinished: Successful");
                                    }
                                    else
                                    {
                                        logIabMessage("onBillingSetupFinished: Failed Retrying");
                                    }

                                    // Success and failure both refresh the purchase cache and mark
                                    // IAP initialized, so code waiting on IAP.isInitialized is
                                    // released even when setup failed.
                                    getPurchaseInfo();
                                    IAP.OnInitialized();

                                }
                            });
                            initializingThread.start();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Retry the connection on a background thread.

                try
                {
                    if (IAP.isInitialized == false)
                    {

                        // Skip if an initialization thread is already running.
                        if (!(initializingThread != null && initializingThread.isAlive()) && !IAP.isInitialized)
                        {
                            // Reuses the same listener, so a successful reconnect goes through
                            // onBillingSetupFinished above.
                            final BillingClientStateListener stateListener = this;

                            // The reconnect runs on its own thread and only while IAP is not yet
                            // initialized; after that, a disconnect starts no reconnect here.
                            initializingThread = new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    logIabMessage("onBillingServiceDisconnected: Retrying");

                                    if (billingClient != null)
                                    {
                                        billingClient.startConnection(stateListener);
                                    }
                                }
                            });
                            initializingThread.start();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        // Runs as soon as startConnection returns, without waiting for setup, and touches only
        // Storage: it prunes pending entries older than PURCHASE_TIMEOUT.
        refreshPendingPurchases();
    }

    /**
     * Blocks in getSkuDetails, so it must not run on the thread that delivers billing callbacks.
     * The result has one slot per requested id, in the same order, and ids the store did not
     * return leave a null slot; for example, ids {a, b} with only b known give {null, productB}.
     */
    public IAPProduct[] getProductInfoById(String[] productIds)
    {
        DictionaryKeyValue productDetailsDict = getSkuDetails(productIds, "inapp");
        IAPProduct[] products = new IAPProduct[productIds.length];

        for (int i = 0; i < productIds.length; i++)
        {
            SkuDetails details = (SkuDetails) productDetailsDict.get(productIds[i]);
            if (details != null)
            {
                logIabMessage("product iad: " + details.toString());
                String sku = details.getSku();
                String iap_price = details.getPrice();
                String iap_price_code = details.getPriceCurrencyCode();
                String iap_desc = details.getDescription();
                String iap_title = details.getTitle();
                // Attaches the cached purchase for this id, or null when the last cache refresh
                // did not show it as owned.
                IAPPurchase purchase = getPurchase(productIds[i]);

                products[i] = new IAPProduct(iap_title, sku, iap_desc, iap_price, iap_price_code, purchase, details.getType(), details.getPriceAmountMicros());
            }
        }
        return products;
    }

    /**
     * Same lookup as getProductInfoById, but against subscriptions; unknown ids leave null slots
     * at their positions.
     */
    public IAPProduct[] getSubscriptionInfoById(String[] subsIds)
    {
        DictionaryKeyValue subsDetailsDict = getSkuDetails(subsIds, BillingClient.SkuType.SUBS);
        IAPProduct[] subscriptions = new IAPProduct[subsIds.length];

        for (int i = 0; i < subsIds.length; i++)
        {
            SkuDetails details = (SkuDetails) subsDetailsDict.get(subsIds[i]);
            if (details != null)
            {
                logIabMessage("product iad: " + details.toString());
                String sku = details.getSku();
                String iap_price = details.getPrice();
                String iap_price_code = details.getPriceCurrencyCode();
                String iap_desc = details.getDescription();
                String iap_title = details.getTitle();
                IAPPurchase purchase = getPurchase(subsIds[i]);

                subscriptions[i] = new IAPProduct(iap_title, sku, iap_desc, iap_price, iap_price_code, purchase, details.getType(), details.getPriceAmountMicros());
            }
        }
        return subscriptions;
    }


    /**
     * Unlike the single-type versions, this one packs found items from index 0 and leaves unused
     * slots null at the end. With three product ids, one of them unknown, and two subscriptions,
     * slots 0–3 are filled and slot 4 is null.
     */
    public IAPProduct[] getProductInfoById(String[] productIds, String[] subsIds)
    {
        DictionaryKeyValue productDetailsDict = getSkuDetails(productIds, "inapp");
        IAPProduct[] products = new IAPProduct[productIds.length + subsIds.length];

        int index = 0;

        for (int i = 0; i < productIds.length; i++)
        {
            SkuDetails details = (SkuDetails) productDetailsDict.get(productIds[i]);
            if (details != null)
            {
                logIabMessage("product iad: " + details.toString());
                String sku = details.getSku();
                String iap_price = details.getPrice();
                String iap_price_code = details.getPriceCurrencyCode();
                String iap_desc = details.getDescription();
                String iap_title = details.getTitle();
                IAPPurchase purchase = getPurchase(productIds[i]);

                products[index] = new IAPProduct(iap_title, sku, iap_desc, iap_price, iap_price_code, purchase, details.getType(), details.getPriceAmountMicros());
                index++;
            }
        }

        // Skips the second blocking query when no subscription ids are given.
        if (subsIds.length > 0)
        {
            DictionaryKeyValue subsDetailsDict = getSkuDetails(subsIds, BillingClient.SkuType.SUBS);
            for (int i = 0; i < subsIds.length; i++)
            {
                SkuDetails details = (SkuDetails) subsDetailsDict.get(subsIds[i]);

                if (details != null)
                {
                    logIabMessage("product iad: " + details.toString());
                    String sku = details.getSku();
                    String iap_price = details.getPrice();
                    String iap_price_code = details.getPriceCurrencyCode();
                    String iap_desc = details.getDescription();
                    String iap_title = details.getTitle();
                    IAPPurchase purchase = getPurchase(subsIds[i]);

                    products[index] = new IAPProduct(iap_title, sku, iap_desc, iap_price, iap_price_code, purchase, details.getType(), details.getPriceAmountMicros());
                    index++;
                }
            }
        }

        return products;
    }

    /**
     * Blocks until the store reports the outcome, so it has to run on a thread other than the one
     * that delivers onPurchasesUpdated. It returns the cached purchase when the item was bought
     * and verified, was already owned and verified, or was a pending purchase that completed
     * meanwhile. Otherwise it returns null, after showing a dialog for failures and cancellations.
     */
    protected IAPPurchase purchaseProduct(String productId, String payload, String productType, boolean showDialogs)
    {
        try
        {
            logIabMessage("Setting Flag for  purchase " + productId);
            // Both values are reset before launch, so the wait loop and the response check see
            // only this purchase's callback.
            isPurchaseComplete = false;
            responseCode = -1;
            boolean fail = true;

            DictionaryKeyValue productDetailsDict = getSkuDetails(new String[]{productId}, productType);
            // When the store does not know the id, no flow is launched and the method falls
            // through to return null without a dialog.
            if (productDetailsDict.containsKey(productId))
            {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails((SkuDetails) productDetailsDict.get(productId)).build();
                // launchBillingFlow returns at once; the outcome arrives later in
                // onPurchasesUpdated, which sets isPurchaseComplete.
                billingClient.launchBillingFlow(activity, billingFlowParams);
                Purchase purchase = null;

                while (!isPurchaseComplete)
                {
                    Utility.sleepThread(1000);
                }

                // onPurchasesUpdated has already put the purchase into the cache through
                // processPurchases, so it is read back here by id.
                IAPPurchase p = getPurchase(productId);
                if (p != null && p.nativePurchaseObject != null)
                {
                    purchase = (Purchase) p.nativePurchaseObject;
                }

                int response = getResponseCode();

                // A previously pending purchase was already delivered in onPurchasesUpdated.
                if (response == PENDING_PURCHASE_CONSUMED)
                {
                    // The thread started in onPurchasesUpdated verifies and delivers this
                    // purchase, so no dialogs or analytics run here.
                    return getPurchase(productId);
                }

                switch (response)
                {
                    // An already owned item with a cached record leaves the switch with fail still
                    // true, which after verification produces the already-purchased message
                    // instead of the thank-you one.
                    case 103:


                        if (purchase != null)
                        {
                            break;
                        }


                    // Falls through when an already owned item has no purchase record.
                    case 101:

                        if (purchase != null)
                        {
                            int purchaseState = purchase.getPurchaseState();
                            // Only the PURCHASED state clears fail and leads to the thank-you
                            // message.
                            if (purchaseState == Purchase.PurchaseState.PURCHASED)
                            {
                                fail = false;
                            }
                            else if (purchaseState == Purchase.PurchaseState.PENDING)
                            {
                                // Every SKU of a pending purchase is saved with the current time,
                                // so a later onPurchasesUpdated for it takes the pending branch
                                // and is delivered through the listener.
                                for (int i = 0; i < purchase.getSkus().size(); i++)
                                {
                                    addSkuToPending(purchase.getSkus().get(i));
                                }
                                IAP.showMessageBox(9999, "Pending", "Purchase pending. Waiting for verification.",
                                    new String[]{"Ok"}, null, null);
                                return null;
                            }
                            else
                            {
                                IAP.showMessageBox(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example",
                                    new String[]{"Ok"}, null, null);
                                return null;
                            }
                        }
                        else
                        {
                            IAP.showMessageBox(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example",
                                new String[]{"Ok"}, null, null);
                            return null;
                        }
                        break;


                    // A user cancellation is reported to analytics as well as shown.
                    case 102:
                        IAP.showMessageBox(9999, "Failed", "Purchase cancelled.",
                            new String[]{"Ok"}, null, null);
                        IapUtil.fireAnalyticsCancelled(productId);
                        return null;


                    default:
                        IAP.showMessageBox(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example",
                            new String[]{"Ok"}, null, null);
                        return null;

                }


                // Attribution logging through AppsFlyerAnalytics runs for both new and already
                // owned purchases, and any exception from it is swallowed so it does not stop the
                // purchase flow.
                if (purchase != null)
                {
                    try {
                    AppsFlyerAnalytics.logPaymentEvent(purchase.getSkus().get(0), purchase.getSignature(), purchase.getOriginalJson());
                    }catch (Exception e){}
                }


                // Verification decides the result: on success the cached purchase is returned, on
                // failure null.
                if (IapUtil.verifyPurchase(p, productType))
                {
                    // fail is still true only on the already-owned path, so this branch calls
                    // IapUtil.logPaymentEvent(false) and clears any pending entry for the id.
                    if (fail)
                    {
                        IapUtil.logPaymentEvent(false);
                        // Purchase Success.
                        getInstance().removeSkuFromPending(productId);
                        // Success dialogs follow showDialogs, while the failure dialogs in this
                        // method are shown regardless of it.
                        if (showDialogs)
                        {
                            IAP.showMessageBox(9999, "Success", "You have already purchased this item.",
                                new String[]{"Ok"}, null, null);
                        }

                    }
                    else
                    {
                        if (showDialogs)
                        {
                            IAP.showMessageBox(9999, "Success", "Purchase Successful, Thank you!",
                                new String[]{"Ok"}, null, null);
                        }
                    }

                    return p;
                }
                else
                {
                    IAP.showMessageBox(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example",
                        new String[]{"Ok"}, null, null);

                    // The reset makes a later getResponseCode report 105 instead of the store's
                    // OK.
                    responseCode = -1;

                    return null;
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utility.reportError("IAP->purchaseProduct", e);
        }

        return null;
    }

    /**
     * Blocks until the consume callback arrives and returns the mapped code; for example, OK gives
     * 101 and ITEM_NOT_OWNED gives 104, and an exception while starting the call gives 105. The
     * purchase must carry the store's purchase token.
     */
    protected int consume(IAPPurchase purchase)
    {
        // 105 is not one of the cases in getIAPResponseCode, so until the callback lands,
        // getResponseCode reports 105.
        responseCode = 105;
        consumeResponseCode = -1;
        try
        {

            ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.token)
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                {
                    // The cache is refreshed before consumeResponseCode is set, so the waiting
                    // caller returns only after the cache has been rebuilt following the consume.
                    getPurchaseInfo();
                    consumeResponseCode = responseCode = billingResult.getResponseCode();

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        logIabMessage("Successfully consumed purchase: " + String.valueOf(purchase));
                    }
                    else
                    {
                        logIabMessage("Error consuming purchase " + String.valueOf(purchase));
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);

            while (consumeResponseCode == -1)
            {
                Utility.sleepThread(1000);
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utility.reportError("IAP->consume", e);

            return getIAPResponseCode(BillingClient.BillingResponseCode.ERROR);
        }

        return getIAPResponseCode(responseCode);
    }

    /**
     * Returns  a map of SkuDetails for the requested skus
     *
     * @param skus     ...list of SKUs to be queried for details
     * @param skuType, Type of the sku. It could be SUBS or INAPP
     */
    private DictionaryKeyValue getSkuDetails(String[] skus, String skuType)
    {
        // Waits until no other details query is in flight, because the flag and the wait are
        // shared by all callers.
        while (waitingForProductDetails)
        {
            Utility.sleepThread(1000);
        }
        List<String> skuList = new ArrayList<>(Arrays.asList(skus));
        SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
        skuBuilder
            .setSkusList(skuList)
            .setType(skuType);

        // Set before the async call, so the wait loop below cannot end before the callback runs.
        waitingForProductDetails = true;
        final DictionaryKeyValue skuDetailsMap = new DictionaryKeyValue();
        final SkuDetailsResponseListener skuDetailsResponseListener = getSkuDetailsResponseListener(skuDetailsMap);
        billingClient.querySkuDetailsAsync(skuBuilder.build(), skuDetailsResponseListener);

        while (waitingForProductDetails)
        {
            Utility.sleepThread(1000);
        }


        // Only SKUs the store returned are keys, so a missing key means the store does not know
        // that id for this type.
        return skuDetailsMap;
    }

    /**
     * Returns the SkuDetailsResponseListener
     *
     * @param skuDetailsMap ... DictionaryKeyValue of skuDetails that needs to be updated.
     */
    private SkuDetailsResponseListener getSkuDetailsResponseListener(final DictionaryKeyValue skuDetailsMap)
    {
        return new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> mSkuDetailsList)
            {
                // A null list, as on an error response, adds nothing; the flag is cleared anyway,
                // so the waiting getSkuDetails returns an empty map.
                if (mSkuDetailsList != null)
                {
                    for (SkuDetails sku : mSkuDetailsList)
                    {
                        skuDetailsMap.put(sku.getSku(), sku);
                    }
                }
                waitingForProductDetails = false;
            }
        };
    }

    /**
     * Waits in 500 ms steps until IAP reports initialized, then hands each owned in-app purchase
     * in the PURCHASED state to the listener under its first SKU; subscriptions and pending
     * purchases are left out. setListener must have been called first, because a null listener
     * makes the call throw, and the exception is only logged.
     */
    public void processPendingRequest()
    {

        try
        {
            while (!IAP.isInitialized)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);


            if (result != null)
            {
                List<Purchase> inappPurchaseList = result.getPurchasesList();


                for (int i = 0; i < inappPurchaseList.size(); i++)
                {
                    Purchase purchases = inappPurchaseList.get(i);
                    if (purchases != null)
                    {
                        int purchaseState = purchases.getPurchaseState();
                        if (purchaseState == Purchase.PurchaseState.PURCHASED)
                        {
                            listener.restorePendingPurchases((inappPurchaseList.get(i)).getSkus().get(0),
                                new IAPPurchase(purchases.getOrderId(), purchases.getSkus().get(0), purchases.getPurchaseTime(),
                                    purchases.getPurchaseState(), purchases.getDeveloperPayload(), purchases.getPurchaseToken(),
                                    purchases.getOriginalJson(), purchases, purchases.getSignature(), purchases.getPackageName()));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Debug.print("Exception at getPurchaseInfo: " + e.getMessage());
        }
    }

    /**
     * Updates the stored purchases
     */
    private void getPurchaseInfo()
    {
        // Tells whether in-app purchases were already returned
        boolean gotInapp = false;
        try
        {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (result != null)
            {
                List<Purchase> inappPurchaseList = result.getPurchasesList();
                clearPurchases();
                gotInapp = true;
                processPurchases(inappPurchaseList);
            }
        }
        catch (Exception e)
        {
            Debug.print("Exception at getPurchaseInfo: " + e.getMessage());
        }


        try
        {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (result != null)
            {
                List<Purchase> subPurchaseList = result.getPurchasesList();
                if (!gotInapp)
                {
                    clearPurchases();
                }
                processPurchases(subPurchaseList);
            }
        }
        catch (Exception e)
        {
            Debug.print("Exception at getPurchaseInfo: " + e.getMessage());
        }
    }

    /**
     * Clears Purchases
     */
    private void clearPurchases()
    {
        // Recreates the map when it is null so later put calls succeed.
        if (purchases != null)
        {
            purchases.clear();
        }
        else
        {
            purchases = new DictionaryKeyValue();
        }
    }

    /**
     * Returns purchase object for given skuId.
     */
    private IAPPurchase getPurchase(String SkuId)
    {
        // Returns null for ids not in the cache.
        return (IAPPurchase) purchases.get(SkuId, null);
    }

    /**
     * Process purchases and update stored purchases
     *
     * @param purchases .... List of purchases to be processed
     */
    private void processPurchases(List<Purchase> purchases)
    {
        if (purchases != null)
        {
            IAPPurchase p;
            for (Purchase purchase : purchases)
            {
                p = null;
                if (purchase != null)
                {
                    p = new IAPPurchase(purchase.getOrderId(), purchase.getSkus().get(0), purchase.getPurchaseTime(),
                        purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getPurchaseToken(),
                        purchase.getOriginalJson(), purchase, purchase.getSignature(), purchase.getPackageName());

                    int purchaseState = purchase.getPurchaseState();
                    if (purchaseState == Purchase.PurchaseState.PURCHASED)
                    {
                        acknowledgePurchase(purchase);

                    }
                }


                if (p != null)
                {
                    this.purchases.put(purchase.getSkus().get(0), p);
                }
            }
        }
    }

    /**
     * Translates the last raw code; for example, USER_CANCELED gives 102 and the pending marker
     * stays 111.
     */
    protected int getResponseCode()
    {
        return getIAPResponseCode(responseCode);
    }

    /**
     * This method informs the extension of any updates in the purchases. It can be successful purchase or failed or cancelled.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        try
        {
            logIabMessage("on PurchaseUpdated called...");

            // The raw code is stored first so purchaseProduct can read it once the flag below is
            // set; only the pending branch replaces it.
            responseCode = billingResult.getResponseCode();
            // Caches and acknowledges every delivered purchase before any branch below reads them
            // back with getPurchase.
            processPurchases(purchases);

            String skuId = null;

            Purchase p = null;
            // Only the first purchase and its first SKU decide the branch taken below.
            if (purchases != null && purchases.size() > 0)
            {
                logIabMessage("on PurchaseUpdated" + purchases.get(0).getSkus().get(0));
                skuId = purchases.get(0).getSkus().get(0);
                p = purchases.get(0);
            }


            boolean deliverFeature = (responseCode == BillingClient.BillingResponseCode.OK);

            if (skuId != null)
            {
                final String purchasedSkuId = skuId;

                logIabMessage("checking pending status for sku " + skuId);
                // isPendingPurchase ignores entries older than PURCHASE_TIMEOUT, so a purchase
                // pending for more than twelve hours is handled like a new one.
                if (isPendingPurchase(skuId))
                {

                    if (listener != null)
                    {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            // Set before isPurchaseComplete, so a waiting purchaseProduct returns
                            // the cached purchase without dialogs and leaves delivery to the
                            // thread below.
                            responseCode = PENDING_PURCHASE_CONSUMED;
                            // Success

                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Runs on its own thread because getSkuType and getIapName
                                    // block in getSkuDetails until a billing callback clears
                                    // waitingForProductDetails, which could not happen if they
                                    // blocked the thread delivering those callbacks.
                                    try
                                    {
                                        try
                                        {
                                            Thread.sleep(1000);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            e.printStackTrace();
                                        }

                                        // A pending purchase that fails verification is only
                                        // logged and is delivered to no one.
                                        if (!IapUtil.verifyPurchase(getPurchase(purchasedSkuId), getSkuType(purchasedSkuId)))
                                        {
                                            logIabMessage("Verification failed for pending purchase " + purchasedSkuId);
                                            return;
                                        }

                                        // SKUs configured as dynamic products get
                                        // onPurchaseComplete; all others go to the listener with a
                                        // title looked up first as in-app, then as a subscription.
                                        if (DynamicIAPManager.iapProducts != null && DynamicIAPManager.iapProducts.get(purchasedSkuId) != null)
                                        {
                                            Object keys[] = DynamicIAPManager.iapProducts.getAllKeys();
                                            for (int i = 0; i < keys.length; i++)
                                            {
                                                if (keys[i].equals(purchasedSkuId))
                                                {
                                                    ((DynamicIAPProduct) DynamicIAPManager.iapProducts.get(keys[i])).onPurchaseComplete(getPurchase(purchasedSkuId));
                                                }
                                            }
                                        }
                                        else
                                        {
                                            listener.onTransactionSuccessful(purchasedSkuId, getIapName(purchasedSkuId), getPurchase(purchasedSkuId));
                                        }


                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                        }
                    }

                    // Only a completed purchase is logged for analytics and removed from the
                    // pending store; an update that is still pending keeps its entry.
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    {
                        logPaymentEvent(skuId);
                        removeSkuFromPending(skuId);
                    }

                    // Ends purchaseProduct's wait in both pending cases.
                    isPurchaseComplete = true;
                    logIabMessage("Skipped Setting Flag for pending purchase " + skuId);
                }
                else
                {
                    logIabMessage("Resetting Flag for valid purchase " + skuId);
                    // A purchase that was not pending ends the wait and is logged for analytics
                    // here, whatever its purchase state.
                    isPurchaseComplete = true;

                    logPaymentEvent(skuId);
                }

            }
            else
            {
                // No purchase means a cancellation or an error. Only a generic ERROR notifies the
                // listener, on a separate thread and with no details.
                logIabMessage("Resetting Flag for error purchase ");
                isPurchaseComplete = true;
                if (listener != null && responseCode == BillingClient.BillingResponseCode.ERROR)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onTransactionFailed(null, null, null);
                        }
                    }).start();
                }

            }

        }
        catch (Exception e)
        {
            // The flag is also set on an exception so a waiting purchaseProduct does not keep
            // looping.
            isPurchaseComplete = true;
            logIabMessage("onPurchasesUpdated: " + e);
            e.printStackTrace();
        }

    }


    /**
     * The lookup runs inside the Runnable handed to AnalyticsManager.logPaymentEvent. It tries the
     * SKU as in-app, then as a subscription, and only in-app items get the iad_event name.
     */
    private void logPaymentEvent(String sku)
    {
        AnalyticsManager.logPaymentEvent(new Runnable()
        {
            @Override
            public void run()
            {
                IAPProduct[] products = getProductInfoById(new String[]{sku});
                String iad_event = null;


                // A missing in-app detail leaves iad_event null and retries the SKU as a
                // subscription.
                if (products == null || products.length == 0 || products[0] == null)
                {
                    products = getSubscriptionInfoById(new String[]{sku});
                }
                else
                {
                    iad_event = "ri_iap_only_finished";
                }


                if (products != null && products.length > 0)
                {
                    IAPProduct product = products[0];

                    // The store's formatted price string is turned into a number by
                    // Utility.parseProductPrice, and both analytics calls use that number.
                    double price = Utility.parseProductPrice(product.price);

                    DictionaryKeyValue paymentAnalyticsMap = new DictionaryKeyValue();
                    paymentAnalyticsMap.put("productName", product.name);
                    paymentAnalyticsMap.put("productId", product.productId);
                    paymentAnalyticsMap.put("productPrice", price);
                    // The order id comes from the cached purchase that getProductInfoById
                    // attached, so the purchase must already be in the cache.
                    paymentAnalyticsMap.put("productTransactionId", product.purchases.orderId);
                    paymentAnalyticsMap.put("currencyCode", product.currencyCode);
                    paymentAnalyticsMap.put("countryCode", ExtensionManager.country);


                    IAP.onPurchaseComplete(paymentAnalyticsMap, iad_event);


                    DictionaryKeyValue performaceAnalyticsMap = new DictionaryKeyValue();
                    performaceAnalyticsMap.put("currencyCode", product.currencyCode);


                    // Reports a quantity of 1, with only the currency code as extra data.
                    AnalyticsManager.logPaymentEvent(product.name, product.productId, 1, price, product.currencyCode, product.purchases.orderId, performaceAnalyticsMap);
                }
            }
        });
    }

    /**
     * Acknowledges only a purchased, not yet acknowledged purchase. The result callback is empty
     * and any exception is ignored, so a failed acknowledge is tried again only when
     * processPurchases sees the purchase again.
     */
    private void acknowledgePurchase(Purchase purchase)
    {
        try
        {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
            {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                {

                }


            };

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);


            }
        }
        catch (Exception ignore)
        {

        }
    }

    /**
     * Pending entries are stored as one string of sku:millis pairs joined by '|', with the text
     * "null" meaning no entries. This keeps only pairs whose time plus PURCHASE_TIMEOUT is still
     * in the future, and drops pairs that have no time part.
     */
    private void refreshPendingPurchases()
    {
        try
        {
            String pending_skus = Storage.readData("pendingPurchasesSku", "null");
            StringBuilder builder = new StringBuilder();

            if (!pending_skus.equalsIgnoreCase("null"))
            {
                String[] skuWithTimeArray = pending_skus.split("\\|");
                for (String strSkuIDTime : skuWithTimeArray)
                {
                    String[] responseArray = strSkuIDTime.split(":");
                    if (responseArray.length > 1)
                    {
                        // We are removing older pending purchase.
                        if (Long.parseLong(responseArray[1]) + PURCHASE_TIMEOUT > System.currentTimeMillis())
                        {
                            // With now = 45,000,000, an entry saved at 1,000 expires at 43,201,000
                            // and is dropped, while one saved at 5,000,000 is kept until
                            // 48,200,000.
                            builder.append(strSkuIDTime);
                            builder.append("|");
                        }
                    }
                }

                String data = builder.toString();
                // Removes the trailing separator before saving.
                Storage.saveData("pendingPurchasesSku", data.substring(0, data.length() - 1));
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Matches SKUs ignoring case and applies the time limit itself, so an entry past
     * PURCHASE_TIMEOUT never counts even while it is still stored; any read or parse exception
     * gives false.
     */
    public boolean isPendingPurchase(String skuId)
    {
        try
        {
            // we refresh before we check if a sku has a pending purchase or not.
            // to remove the older sku first which have expired sometime back.
            refreshPendingPurchases();

            String pending_skus = Storage.readData("pendingPurchasesSku", "null");

            logIabMessage("pending SKUs are" + pending_skus);

            if (!pending_skus.equalsIgnoreCase("null"))
            {
                String[] skuWithTimeArray = pending_skus.split("\\|");
                for (String strSkuIDTime : skuWithTimeArray)
                {
                    String[] responseArray = strSkuIDTime.split(":");
                    if (responseArray.length > 1)
                    {
                        // Expired pending purchases are ignored.
                        if (Long.parseLong(responseArray[1]) + PURCHASE_TIMEOUT > System.currentTimeMillis())
                        {
                            if (responseArray[0].equalsIgnoreCase(skuId))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {

        }

        return false;

    }


    /**
     * Drops every entry whose SKU equals the id, ignoring case and whatever its time. When none
     * remain, the text "null" is saved so readers see an empty store.
     */
    private void removeSkuFromPending(String skuId)
    {
        try
        {
            String pending_skus = Storage.readData("pendingPurchasesSku", "null");
            StringBuilder builder = new StringBuilder();
            if (!pending_skus.equalsIgnoreCase("null"))
            {
                String[] skuWithTimeArray = pending_skus.split("\\|");
                for (String strSkuIDTime : skuWithTimeArray)
                {
                    String[] responseArray = strSkuIDTime.split(":");
                    if (!responseArray[0].equalsIgnoreCase(skuId))
                    {
                        builder.append(strSkuIDTime);
                        builder.append("|");
                    }
                }

                if (builder.length() == 0)
                {
                    Storage.saveData("pendingPurchasesSku", "null");
                }
                else
                {
                    String data = builder.toString();
                    Storage.saveData("pendingPurchasesSku", data.substring(0, data.length() - 1));
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Appends the id with the current time in milliseconds, or starts a new store with it when the
     * stored text is "null".
     */
    private void addSkuToPending(String skuId)
    {
        logIabMessage("adding to pending SKU " + skuId);


        String data;
        String pending_skus = Storage.readData("pendingPurchasesSku", "null");
        if (!pending_skus.equalsIgnoreCase("null"))
        {
            String[] skuWithTimeArray = pending_skus.split("\\|");
            List<String> skuList = Arrays.asList(skuWithTimeArray);
            if (!skuList.contains(skuId))
            {

                data = pending_skus + "|";
                data += skuId + ":" + System.currentTimeMillis();
            }
            else
            {
                data = pending_skus;
            }
        }
        else
        {
            data = skuId + ":" + System.currentTimeMillis();
        }


        Storage.saveData("pendingPurchasesSku", data);

    }

    /**
     * Reports in-app when an in-app details query finds the id, and subscription otherwise,
     * including when the store does not know the id; it blocks like getSkuDetails.
     */
    private String getSkuType(String skuId)
    {
        DictionaryKeyValue productDetailsDict = getSkuDetails(new String[]{skuId}, BillingClient.SkuType.INAPP);
        return productDetailsDict.get(skuId) != null ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
    }

    /**
     * Returns the store title for the id in the given type, or null when it is not found.
     */
    private String getIapName(String skuId, String type)
    {
        DictionaryKeyValue productDetailsDict = getSkuDetails(new String[]{skuId}, type);
        String title = null;
        SkuDetails details = (SkuDetails) productDetailsDict.get(skuId);
        if (details != null)
        {
            title = details.getTitle();
        }
        return title;
    }

    /**
     * Tries in-app first and subscriptions second, which can take two blocking queries; returns
     * null when neither type has the id.
     */
    private String getIapName(String skuId)
    {
        DictionaryKeyValue productDetailsDict = getSkuDetails(new String[]{skuId}, "inapp");
        String title = null;
        SkuDetails details = (SkuDetails) productDetailsDict.get(skuId);
        if (details != null)
        {
            title = details.getTitle();
        }
        else
        {
            productDetailsDict = getSkuDetails(new String[]{skuId}, "subs");
            details = (SkuDetails) productDetailsDict.get(skuId);
            if (details != null)
            {
                title = details.getTitle();
            }
        }
        return title;
    }

    /**
     * Ends the connection and drops the client; initialize must run again before any method that
     * uses billingClient.
     */
    protected void onDestroy()
    {
        if (billingClient != null)
        {
            billingClient.endConnection();
        }

        billingClient = null;
    }

    private static void logIabMessage(String msg)
    {
        Debug.print("IAB >> " + msg);
    }

    public static void onExit()
    {

    }

    /**
     * Maps library codes to this extension's codes: OK becomes 101, USER_CANCELED 102,
     * ITEM_ALREADY_OWNED 103 and ITEM_NOT_OWNED 104. The pending marker 111 stays unchanged, and
     * everything else, including the -1 reset value, becomes 105.
     */
    protected int getIAPResponseCode(int googleResponseCode)
    {
        int iapResponseCode;


        switch (googleResponseCode)
        {
            case BillingClient.BillingResponseCode.OK:
                iapResponseCode = 101;
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                iapResponseCode = 102;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                iapResponseCode = 103;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                iapResponseCode = 104;
                break;

            case PENDING_PURCHASE_CONSUMED:
                iapResponseCode = PENDING_PURCHASE_CONSUMED;
                break;

            default:
                iapResponseCode = 105;


        }

        return iapResponseCode;
    }
}
