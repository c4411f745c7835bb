/*
 * Acts as the game-side listener of the dynamic config manager: it keeps one client widget per
 * offered product, chooses which widgets appear at the current view's spot, routes touches to them
 * and grants purchased contents. init resets all static state and registers a fresh instance as
 * the listener, so it must run before callbacks arrive. onDynamicIAPReady fills dynamicIAPList,
 * which holds every known client by product ID, and dynamicIAP, which holds the clients being
 * drawn. paint calls update every frame, and update drops purchased clients and clears the drawn
 * list whenever the view's spot changes. fulfillDynamicPurchase turns output IDs into ad removal,
 * coins or stored booster counts.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * This class does the painting and updating of the IAP.
 */
public class DynamicConfigClient extends DynamicConfigManager implements  DynamicConfigManager.DynamicConfigListener{
    public static ArrayList<DynamicIAPClient> productToShowInQueue;
    /**
     * Clients drawn and receiving touches for the current spot, in the order they were added; a
     * subset of dynamicIAPList.
     */
    public static ArrayList<DynamicIAPClient> dynamicIAP = new ArrayList<>();
    /**
     * Maps product_ID to its DynamicIAPClient or DynamicSubClient for every product received,
     * whether or not it is currently drawn.
     */
    public static DictionaryKeyValue dynamicIAPList = new DictionaryKeyValue();
    /**
     * The spot string that onSpotChanged returns for the view's spot number; while it is null,
     * update does not tick any client.
     */
    public static String currentSpot;
    /**
     * Set only while onPointerPressed walks the clients, and cleared on every exit from it.
     */
    private static boolean pointerPressed = false;
    /**
     * Last spot number read from the view; -1 means the view has no spot.
     */
    public static int spot = -1;
    public final static String REMOVE_ADS = "removeAds";
    /**
     * Replaces every collection instead of clearing it, so references to the old lists are dropped
     * along with their clients.
     */
    public static void init() {
        productToShowInQueue = new ArrayList<>();
        dynamicIAP = new ArrayList<>();
        dynamicIAPList = new DictionaryKeyValue();
        currentSpot = null;
        pointerPressed = false;
        spot = -1;
        DynamicConfigManager.setDynamicConfigListener(new DynamicConfigClient());
    }

    /**
     * The client is the manager's listener and never one of its spot managers (addListeners), so
     * no spot is registered or evaluated here.
     */
    @Override
    public void registerSpot(DictionaryKeyValue spotList, String isEnabledKey) {
    }

    @Override
    public void evaluateSpot(String spot) {
    }

    /**
     * Nothing is drawn for premium players, while any GUI is open, or when hideDynamicIAP says so.
     * update runs first so the drawn list matches the current spot.
     */
    public static void paint(PolygonSpriteBatch ex) {
        if(Game.isPremium) return;
        if (GameManager.currentView != null && GameManager.currentView.getGuiList().size() >=1) {
            return;
        }
        if(hideDynamicIAP())
            return;
        update();
        // Two passes: every client's icons are drawn first, then every client's main body, so the
        // bodies lie over all the icons.
        if(!dynamicIAP.isEmpty()){
            for(DynamicIAPClient iapClient:dynamicIAP){
                DynamicIAPClient.instance.setButtonSelector();
                iapClient.paintIcons(ex);
            }
            for(DynamicIAPClient iapClient:dynamicIAP){
                DynamicIAPClient.instance.setButtonSelector();
                iapClient.paint(ex);
            }
        }
    }

    public static void update(){
        if(hideDynamicIAP())
            return;

        // A spot change clears only the drawn list; the clients stay in dynamicIAPList for reuse.
        int newSpot = GameManager.currentView.getDynamicConfigSpot();
        if(newSpot!=-1){
            if(spot!=newSpot){
                spot = newSpot;
                dynamicIAP.clear();
            }
            currentSpot =  onSpotChanged(newSpot);
            if(currentSpot==null)
                return;
            if(!dynamicIAP.isEmpty()){
                // Removal goes through the iterator so purchased clients can be dropped mid-loop.
                // An exception from one client's update is printed and the loop moves on, and the
                // purchase check still runs for that client.
                Iterator<DynamicIAPClient> iterator = dynamicIAP.iterator();
                while(iterator.hasNext()){
                    DynamicIAPClient iapClient = iterator.next();
                    try {
                        iapClient.update();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(iapClient.getProduct(true)!=null)
                        if(iapClient.getProduct(true).productState == DynamicIAPProduct.State.PURCHASED)
                            iterator.remove();
                }
            }

        }else{
            // A view without a spot (-1) also resets the manager's own spot fields, so no products
            // are tied to a stale spot.
            DynamicConfigManager.currentSpotString = null;
            DynamicConfigManager.currentSpot = -1;
            dynamicIAP.clear();
        }
    }

    /**
     * Checks are ordered hide, then premium, then open GUI. The first client that claims the press
     * consumes it, and the clients after it are not asked.
     */
    public static boolean onPointerPressed(int x, int y) {
        if(hideDynamicIAP())
            return false;
        if(Game.isPremium) return false;
        if (GameManager.currentView != null && GameManager.currentView.getGuiList().size() >=1) {
            return false;
        }
        if(!pointerPressed){
            pointerPressed = true;
            for(DynamicIAPClient iapClient:dynamicIAP){
                if(iapClient.onPointerPressed(x, y)){
                    pointerPressed = false;
                    return true;
                }
            }
        }
        pointerPressed = false;
        return false;
    }

    public static boolean onPointerDragged(int x, int y) {
        return false;
    }

    /**
     * Unlike a press, a release is passed to the clients even when hideDynamicIAP would return
     * true.
     */
    public static boolean onPointerReleased(int x, int y) {
        if(Game.isPremium) return false;
        if (GameManager.currentView != null && GameManager.currentView.getGuiList().size() >=1) {
            return false;
        }
        for(DynamicIAPClient iapClient:dynamicIAP){
            if(iapClient.onPointerReleased(x, y)){
                return true;
            }
        }
        return false;
    }


    /**
     * True while any GUI is open or when the view reports the spot -999. It reads currentView
     * without a null check, so a view must be set before calling.
     */
    public static boolean hideDynamicIAP() {
        if(GameManager.currentView.getGuiList()!=null && GameManager.currentView.getGuiList().size()>0||GameManager.currentView.getDynamicConfigSpot()==-999)
            return true;
        return false;
    }

    /**
     * Looks for a product that is SHOWING and not SCROLLING. Any error while scanning is
     * swallowed, and the result is then false.
     */
    public static boolean isAnyPackInShowingState() {
            try {
                if(dynamicIAPList!=null){
                    for(int i=0; i <dynamicIAPList.size();i++){
                        Object []dynamicIAPI = dynamicIAPList.getAllValues();
                        if(dynamicIAPI[i]!=null && ((DynamicIAPClient)dynamicIAPI[i]).product != null && ((DynamicIAPClient)dynamicIAPI[i]).product.displayType != DynamicIAPProduct.DisplayType.SCROLLING&&((DynamicIAPClient)dynamicIAPI[i]).product.productState == DynamicIAPProduct.State.SHOWING)
                            return true;
                    }
                }
            }catch (Throwable ignored){

            }
        return false;
    }

    /**
     * Only revoking remove-ads has an effect, and it re-enables ads; other output IDs are ignored.
     */
    public static void revoke(String outputID) {
        if(outputID.equals(REMOVE_ADS)){
            Game.enableAdIfNotPurchased();
        }
    }
    @Override
    public void onDynamicIAPReady(DynamicIAPProduct product, boolean isRestore) {
        try {
            // A product whose only output is remove-ads is marked PURCHASED once ads are already
            // disabled.
            if(product!=null&&product.outputIDS.size()==1&&product.outputIDS.containsKey(REMOVE_ADS)){
                if(Game.disableAds)
                    product.productState = DynamicIAPProduct.State.PURCHASED;
            }
        }catch (Throwable ignored){

        }
        try {
            // A product already known is only re-added for drawing and, while SHOWING, given its
            // new end scale. No new client is created for it.
            if(dynamicIAPList.containsKey(product.product_ID)){
                DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) dynamicIAPList.get(product.product_ID);
                if(dynamicIAPClient.shouldAddToPaintList()) {
                    logImpression(product);
                    dynamicIAP.add(dynamicIAPClient);
                }
                if(dynamicIAPClient.product.productState==DynamicIAPProduct.State.SHOWING)
                    dynamicIAPClient.endScale = product.scale;
            }else {
                if(!isRestore){
                    if(!dynamicIAPList.containsKey(product.product_ID)){
                        DynamicIAPClient dynamicIAPClient ;
                        // Subscriptions get a DynamicSubClient; every other display type gets a
                        // plain DynamicIAPClient.
                        if(product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION)
                            dynamicIAPClient = new DynamicSubClient(product);
                        else
                            dynamicIAPClient = new DynamicIAPClient(product);
                        // Returning here skips the put, so the client is not stored and the next
                        // ready callback for this ID takes the new-product path again.
                        if(product.needsToBeFullfilled(product.iapPurchase)){
                            dynamicIAPClient.restorePurchase(product.iapPurchase);
                            return;
                        }
                        if(dynamicIAPClient.shouldAddToPaintList()) {
                            logImpression(product);
                            dynamicIAP.add(dynamicIAPClient);
                        }
                        dynamicIAPList.put(product.product_ID,dynamicIAPClient);
                    }
                }else {
                    DynamicIAPClient dynamicIAPClient ;
                    if(product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION)
                        dynamicIAPClient = new DynamicSubClient(product);
                    else {
                        dynamicIAPClient = new DynamicIAPClient(product);
                        // On restore, only non-subscription products are checked for pending
                        // fulfillment, and a failure during restore is printed rather than thrown.
                        if(product.needsToBeFullfilled(product.iapPurchase)){
                            try{
                                dynamicIAPClient.restorePurchase(product.iapPurchase);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    dynamicIAPList.put(product.product_ID,dynamicIAPClient);
                    // Restored clients are drawn only if one of the product's "spot" strings
                    // equals currentSpot. The loop stops at the first match, so a client is added
                    // at most once here.
                    if (product.spots != null && product.spots.get("spot") != null) {
                        String []spots = (String[]) product.spots.get("spot");
                        for (int i = 0; i < spots.length; i++) {
                            if(spots[i].equals(currentSpot)){
                                if(dynamicIAPClient.shouldAddToPaintList()) {
                                    logImpression(product);
                                    dynamicIAP.add(dynamicIAPClient);
                                }
                                break;
                            }
                        }

                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void logImpression(DynamicIAPProduct product){
        // SHOWING logs an impression tagged isAutoImpression "true", MINIMIZED logs a sticker
        // impression, and any other state logs nothing.
        if(product.productState == DynamicIAPProduct.State.SHOWING){
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("isAutoImpression","true");
            product.logAnalytics(DynamicIAPProduct.EVENTS.IMPRESSION,product.product_ID,dictionaryKeyValue);
        }else if(product.productState == DynamicIAPProduct.State.MINIMIZED)
            product.logAnalytics(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION,product.product_ID);
    }

    @Override
    public void onDynamicIAPCloud(DictionaryKeyValue dynamicIAPCloud) {
        try {
            // Each value is a map from output ID to amount, and each one is granted with the
            // product ID "dynamicIAP".
            Object []dynamicIAPs = dynamicIAPCloud.getAllValues();
            ArrayList<DictionaryKeyValue> pendingDynamicIAPS = new ArrayList();
            for (int i = 0; i < dynamicIAPs.length; i++) {
                pendingDynamicIAPS.add((DictionaryKeyValue) dynamicIAPs[i]);
            }
            for(DictionaryKeyValue cloudPurchase:pendingDynamicIAPS){
                fulfillDynamicPurchase(cloudPurchase,"dynamicIAP");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRewardReceived(String[] outputIDS, boolean isFinal, boolean profileValid) {

    }

    /**
     * Each key is an output ID and its value is parsed as an int, so a non-numeric value throws.
     * Example: {"coins":"500","booster_x":"2"} grants 500 coins and adds 2 to booster_x.
     */
    public static void fulfillDynamicPurchase(DictionaryKeyValue output,String productID) {
        Object []keys = output.getAllKeys();
        String tempKeyMap[] = new String[keys.length];
        for (int j = 0; j < keys.length; j++) {
            tempKeyMap[j] = (String) keys[j];;
        }
        int limit = tempKeyMap.length;
        for (int k = 0; k < limit; k++){
            String _value =(String)output.get(tempKeyMap[k]);
            fulfillDynamicPurchase(tempKeyMap[k], Integer.parseInt(_value),productID);
        }
    }
    /**
     * Unrecognised IDs are ignored, and remove-ads ignores the value. Coins are tagged with the
     * current level's display name during gameplay and "NA" otherwise. A stored booster count of
     * "3" plus a value of 2 is saved as "5".
     */
    public static void fulfillDynamicPurchase(String id, int value,String productID) {
        if(id.equals(REMOVE_ADS)) {
            Game.removeAds();
        }else if(id.equals("coins")){
            ScoreManager.addTotalCoins(value, productID, GameManager.currentView instanceof ViewGameplay?LevelInfo.getCurrentLevel().getDisplayName():"NA");
        }else if(id.contains("booster_")){
            String temp = Storage.readData(id,"0");
            int count = Integer.parseInt(temp) + value;
            Storage.saveData(id,count+"");
        }
    }

    @Override
    public void onActionComplete(DynamicIAPProduct product, String actionId) {
        // Every stored client whose product ID matches receives the action; a null product does
        // nothing.
        if(product!=null){
            Object []allDynamicIAPKeys = dynamicIAPList.getAllKeys();
            for (int i = 0; i < allDynamicIAPKeys.length; i++) {
                DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) dynamicIAPList.get(allDynamicIAPKeys[i]);
                if(dynamicIAPClient.product.product_ID.equals(product.product_ID)){
                    dynamicIAPClient.fulfillAction(actionId);
                }
            }
        }
    }
    /**
     * Gathers only POPUP products, looks them up in the store and consumes any purchases they
     * hold. A failure on one product is printed and the rest are still processed.
     */
    public static void consumeALL(){
        Object []allDynamicIAPKeys = dynamicIAPList.getAllKeys();
        ArrayList<String> productIDs = new ArrayList<>();
        for (int i = 0; i < allDynamicIAPKeys.length; i++) {
            DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) dynamicIAPList.get(allDynamicIAPKeys[i]);
            if(dynamicIAPClient.product.displayType != DynamicIAPProduct.DisplayType.POPUP)
                continue;
            productIDs.add(dynamicIAPClient.product.product_ID);
        }
        IAPProduct[] products = IAP.getProductInfoById(productIDs.toArray(new String[0]));
        for(int i=0;i<products.length;i++) {
            try {
                if(products[i].purchases!=null){
                    IAP.consume(products[i].purchases);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void onBackKey() {
        if(dynamicIAP!=null){
            for (int i = 0; i < dynamicIAP.size(); i++) {
                // Passes true to every drawn client, so each is minimised regardless of its state.
                dynamicIAP.get(i).minimizeForced(true);
            }
        }
    }

    @Override
    public void onTransactionComplete(DynamicIAPProduct product) {
        // Hides the progress spinner and tells the promo animation manager the view changed.
        PlatformService.hideProgressSpinner();
        PromoAnimationManager_Client.onViewchanged();
    }
    /**
     * Polls once per sleep while the splash view is shown, at most 3000 times, and gives up if the
     * splash never closes. It then waits seconds and posts the dialog to the libGDX render thread,
     * because the loop runs on a background thread.
     */
    private static void showDynamicMessage(final String title,final String message,final int seconds) {
        new Thread(new Runnable(){
            public void run() {
                int c = 3000;
                while (GameManager.currentView != null && GameManager.currentView.viewName.equalsIgnoreCase("SplashView") && c >0) {
                    c--;
                    Utility.sleepThread(1000);
                }
                if(c<=0)
                    return;
                Utility.sleepThread(seconds);
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        PlatformService.showOptionsDialog(101, title, message, new String[]{"OK"});
                    }
                });
            }
        }).start();
    }
    /**
     * Prefixes debug output with the class tag so these lines can be told apart.
     */
    public static void d(String log) {
        Debug.print("<<DynamicConfigClient>> "+log);
    }
    @Override
    public void onIapPackReceived(JSONObject iapPacknoti) {

    }
}
