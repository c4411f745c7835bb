/*
 * Holds the game's store product ids and two lookup tables, and runs purchases through the IAP
 * extension. init must run before any lookup: it fills productKeys (shop item id to store id),
 * which purchaseProduct and getIapIds read, and shopToIapMap (store id to shop item id), which
 * IapListener reads when a transaction succeeds. purchaseProduct and purchase wait for the store
 * on a new thread so the caller is not held up, and purchaseProduct passes the store's response
 * code to PaymentManager together with the PaymentInformation. The remaining methods report
 * purchase state: the saved remove-ads flag, dynamic-config products whose sole output is
 * removeAds, and a readable name for the last response code.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

public class IAPManager {
    /**
     * Store product ids (SKUs) as the store knows them; the _INDIA variants are separate SKUs that
     * init uses in place of the plain ones when Game.isCountryIndia is set.
     */
    public static final String IAP_CASH_PACK_1 = "cash_pack_1";
    public static final String IAP_CASH_PACK_1_INDIA = "cash_pack_1_india";
    public static final String IAP_CASH_PACK_2 = "cash_pack_2";
    public static final String IAP_CASH_PACK_2_INDIA = "cash_pack_2_india";
    public static final String IAP_CASH_PACK_3 = "cash_pack_3";
    public static final String IAP_CASH_PACK_4 = "cash_pack_4";
    public static final String IAP_CASH_PACK_5 = "cash_pack_5";
    public static final String IAP_CASH_PACK_7 = "cash_pack_7";

    public static final String IAP_GOLD_PACK_1 = "goldpack1";
    public static final String IAP_GOLD_PACK_1_INDIA = "gold_pack_1_india";
    public static final String IAP_GOLD_PACK_2 = "goldpack2";
    public static final String IAP_GOLD_PACK_2_INDIA = "gold_pack_2_india";
    public static final String IAP_GOLD_PACK_3 = "goldpack3";
    public static final String IAP_GOLD_PACK_4 = "goldpack4";
    public static final String IAP_GOLD_PACK_5 = "goldpack5";
    public static final String IAP_GOLD_PACK_7 = "gold_pack_7";

    public static final String IAP_DOUBLE_JUMP = "double_jump";
    public static final String IAP_NINJA_JUMP = "ninja_jump";
    public static final String IAP_DOUBLE_CASH = "double_cash";
    public static final String IAP_DOUBLE_DAMAGE = "double_damage";

    public static final String IAP_REMOVE_ADS = "removeads";

    public static final String DAILY_PACK_CASH1 = "dailypackcash1";
    public static final String DAILY_PACK_CASH1_INDIA = "dailypackcash1_india";
    public static final String DAILY_PACK_GOLD1 = "dailypackgold1";
    public static final String DAILY_PACK_GOLD1_INDIA = "dailypackgold1_india";

    public static final String SUPPLY_PACK = "supplypack";

    public static final String SMALL_CASH_PACK = "smallcashpack";
    public static final String SMALL_GOLD_PACK = "smallgoldpack";
    public static final String BIG_SAVER_PACK = "bigsaverpack";

    public static final String HUNTER_PACK_INDIA = "hunterpackindia";

    public static final String SUPER_SAVER_INDIA = "supersaverindia";

    public static final String DESTRUCTIONPACK = "destructionpack";
    public static final String HUNTERPACK = "hunterpack";
    public static final String SURVIVAL_PACK = "survivalpack";
    public static final String KILLERPACK = "killerpack";
    public static final String HAMMER_PACK = "hammerpack";
    public static final String ULTRAPACK = "ultrapack";
    public static final String SUPER_SAVER = "supersaver";
    public static final String CHAMPIONS_PACKS = "championspacks";

    public static final String SWORD = "sword";
    public static final String BAT = "bat";
    public static final String MACHETE = "machete";
    public static final String CROWBAR = "crowbar";
    public static final String KARAMBIT = "karambit";
    public static final String CASH_SUPPLY = "cashsupply";
    public static final String GOLD_SUPPLY = "goldsupply";
    public static final String STARTERPACK60 = "starterpack60";
    public static final String STARTERPACK70 = "starterpack70";
    public static final String STARTERPACK70INDIA = "starterpack70india";

    public static final String UTILITY = "utility";
    public static final String ALIEN = "alien";
    public static final String GOLD_COMBO_PACK = "goldsupplypack";
    public static final String CASH_COMBO_PACK = "cashsupplypack";

    public static final String ROCKET_LAUNCHER_1 = "rocketlauncher1";
    public static final String LASER_GUN = "lasergun";
    public static final String GRENADE_LAUNCHER = "grenadelauncher";
    public static final String WIDE_GUN = "widegun";
    public static final String HOMING_GUN = "hominggun";
    public static final String HAMMER_GUN = "hammergun";
    public static final String PLASMA_GUN = "plasmagun";
    public static final String FIRE_GUN = "firegun";
    public static final String ALIEN_GUN = "aliengun";
    public static final String SMG_5 = "smg5";

     public static final String TODAY_GOLD_1 = "golddailydeals1";
    public static final String TODAY_GOLD_2 = "golddailydeals2";
    public static final String TODAY_CASH_1 = "cashdailydeals1";
    public static final String TODAY_CASH_2 = "cashdailydeals2";
    public static final String TODAY_CASH_GOLD_2 = "goldcashdailydeal";
    public static final String TODAY_UTILITY = "utilitydailydeal";

    public static final String WEEKEND_GOLD_1 = "goldweeklydeals1";
    public static final String WEEKEND_CASH_1 = "cashweeklydeals1";
    public static final String WEEKEND_CASH_GOLD_2 = "goldcashweeklydeal";
    public static final String WEEKEND_GOLD_UTILITY = "utilityweeklydeal";

    public static final String  MACHINE_GUN_1 = "machinegun1";
    public static final String MACHINE_GUN_2 = "machinegun2";
    public static final String MACHINE_GUN_3 = "machinegun3";
    public static final String MACHINE_GUN_4 = "machinegun4";
    public static final String MACHINE_GUN_5 = "machinegun5";

    public static final String SHOT_GUN_1 = "shotgun1";
    public static final String SHOT_GUN_2 = "shotgun2";
    public static final String SHOT_GUN_3 = "shotgun3";
    public static final String SHOT_GUN_4 = "shotgun4";
    public static final String SHOT_GUN_5 = "shotgun5";

    public static final String HAND_GUN_2 = "handgun2";
    public static final String HAND_GUN_3 = "handgun3";
    public static final String HAND_GUN_4 = "handgun4";
    public static final String HAND_GUN_5 = "handgun5";

    public static final String ROCKET_LAUNCHER_2 = "rocketlauncher2";
    public static final String SMG_2 = "smg2";
    public static final String SMG_3 = "smg3";
    public static final String SMG_4 = "smg4";

    public static final String WEAPON_X = "weaponx";

    public static final String BOUNCY_GUN = "bouncygun";

    public static boolean IAP_SHOWN_BOX = false;

    /**
     * Result of the most recent purchaseProduct call, written from its worker thread; it is null
     * when the store returned no purchase.
     */
    public static IAPPurchase iapPurchase;
    /**
     * Response code read right after that purchase returns, also written from the worker thread,
     * so other threads may see the previous value until it finishes.
     */
    public static int IAPResponse;

    public static final String ANALYTICS_LOG_EVENT = "IAP_REMOVE_ADS";

    // Maps the store product id to the shop item id
    public static DictionaryKeyValue<String, String> shopToIapMap;
    // Maps the shop item id to the store product id
    public static DictionaryKeyValue<String, String> productKeys;
    public static IAPProduct iapProduct;

    /**
     * Rebuilds both tables from scratch, so calling it again drops any entries added since; it
     * reads Game.isCountryIndia, which must already be set.
     */
    public static void init() {
        productKeys = new DictionaryKeyValue<>();
        shopToIapMap = new DictionaryKeyValue<>();

        // This entry sends the shop item "removeAds" to the store id "removeads"; it is what
        // getIapIds returns and what purchaseProduct resolves for that item.
        productKeys.put("removeAds", IAP_REMOVE_ADS);

        // The India and non-India branches register different SKUs under the same item ids, so a
        // callback for either SKU ends up claiming the same shop item, e.g. "cash_pack_1_india"
        // and "cash_pack_1" both give "CashPack1".
        if (Game.isCountryIndia) {
            shopToIapMap.put(IAP_CASH_PACK_1_INDIA, "CashPack1");
            shopToIapMap.put(IAP_CASH_PACK_2_INDIA, "CashPack2");
            shopToIapMap.put(IAP_GOLD_PACK_1_INDIA, "GoldPack1");
            shopToIapMap.put(IAP_GOLD_PACK_2_INDIA, "GoldPack2");
            shopToIapMap.put(DAILY_PACK_CASH1_INDIA, "dailyPackCash1");
            shopToIapMap.put(DAILY_PACK_GOLD1_INDIA, "dailyPackGold1");
        } else {
            shopToIapMap.put(IAP_CASH_PACK_1, "CashPack1");
            shopToIapMap.put(IAP_CASH_PACK_2, "CashPack2");
            shopToIapMap.put(IAP_GOLD_PACK_1, "GoldPack1");
            shopToIapMap.put(IAP_GOLD_PACK_2, "GoldPack2");
            shopToIapMap.put(DAILY_PACK_CASH1, "dailyPackCash1");
            shopToIapMap.put(DAILY_PACK_GOLD1, "dailyPackGold1");
        }
        //Common for Indian and normal region.
        shopToIapMap.put(SUPPLY_PACK, "supplyPack");

        shopToIapMap.put(IAP_CASH_PACK_3, "CashPack3");
        shopToIapMap.put(IAP_CASH_PACK_4, "CashPack4");
        shopToIapMap.put(IAP_CASH_PACK_5, "CashPack5");
        shopToIapMap.put(IAP_CASH_PACK_7, "CashPack7");

        shopToIapMap.put(IAP_GOLD_PACK_3, "GoldPack3");
        shopToIapMap.put(IAP_GOLD_PACK_4, "GoldPack4");
        shopToIapMap.put(IAP_GOLD_PACK_5, "GoldPack5");
        shopToIapMap.put(IAP_GOLD_PACK_7, "GoldPack7");

        shopToIapMap.put(IAP_DOUBLE_JUMP, "doubleJump");
        shopToIapMap.put(IAP_NINJA_JUMP, "ninjaJump");
        shopToIapMap.put(IAP_DOUBLE_CASH, "doubleCash");
        shopToIapMap.put(IAP_DOUBLE_DAMAGE, "doubleDamage");

        shopToIapMap.put(IAP_REMOVE_ADS, "removeAds");

        shopToIapMap.put(FIRE_GUN, "fireGun");
        shopToIapMap.put(GRENADE_LAUNCHER, "grenadeLauncher");
        shopToIapMap.put(HAMMER_GUN, "hammerGun");
        shopToIapMap.put(HOMING_GUN, "homingGun");
        shopToIapMap.put(LASER_GUN, "laserGun");
        shopToIapMap.put(MACHINE_GUN_5, "machineGun5");

        shopToIapMap.put(ROCKET_LAUNCHER_1, "rocketLauncher1");
        shopToIapMap.put(SHOT_GUN_5, "shotGun5");
        shopToIapMap.put(WEAPON_X, "weaponX");
        shopToIapMap.put(WIDE_GUN, "wideGun");
        shopToIapMap.put(SMG_4, "smg4");

        shopToIapMap.put(PLASMA_GUN, "plasmaGun");

        shopToIapMap.put(BAT, "bat");
        shopToIapMap.put(CROWBAR, "crowbar");
        shopToIapMap.put(KARAMBIT, "karambit");
        shopToIapMap.put(MACHETE, "machete");
        shopToIapMap.put(SWORD, "sword");

        // Several SKUs can share one target name: SMALL_CASH_PACK and SMALL_GOLD_PACK are both put
        // twice below, and the value each keeps depends on how DictionaryKeyValue handles a
        // repeated key.
        shopToIapMap.put(STARTERPACK70, "pack70PercentOff");
        shopToIapMap.put(STARTERPACK70INDIA, "pack70PercentOffIndia");
        shopToIapMap.put(CASH_COMBO_PACK, "cashComboPack");
        shopToIapMap.put(GOLD_COMBO_PACK, "goldComboPack");

        shopToIapMap.put(ULTRAPACK, "ultraPackSticker");
        shopToIapMap.put(KILLERPACK, "killerPackSticker");
        shopToIapMap.put(DESTRUCTIONPACK, "destructionPack");
        shopToIapMap.put(HUNTERPACK, "hunterPack");

        shopToIapMap.put(SMALL_CASH_PACK, "smallPack");
        shopToIapMap.put(SMALL_GOLD_PACK, "smallPack");
        shopToIapMap.put(SMALL_CASH_PACK, "smallPack");
        shopToIapMap.put(SMALL_GOLD_PACK, "smallPackGold");

        shopToIapMap.put(SUPER_SAVER, "superSaverPack");
        shopToIapMap.put(SUPER_SAVER_INDIA, "superSaverPackIndia");
        shopToIapMap.put(CHAMPIONS_PACKS, "championsPacks");
        shopToIapMap.put(HUNTER_PACK_INDIA, "hunterPackIndia");

        shopToIapMap.put(BIG_SAVER_PACK, "bigSaverPack");
        shopToIapMap.put(SURVIVAL_PACK, "survivalPack");
        shopToIapMap.put(HAMMER_PACK, "hammerPack");

        shopToIapMap.put(UTILITY, "utility");
        shopToIapMap.put(ALIEN, "alien");

        shopToIapMap.put(CASH_SUPPLY, "cashSupply");
        shopToIapMap.put(GOLD_SUPPLY, "goldSupply");

        shopToIapMap.put(TODAY_GOLD_1, "goldDailyDeal1");
        shopToIapMap.put(TODAY_GOLD_2, "goldDailyDeal2");
        shopToIapMap.put(TODAY_CASH_GOLD_2, "goldCashDailyDeal1");
        shopToIapMap.put(TODAY_CASH_1, "cashDailyDeal1");
        shopToIapMap.put(TODAY_CASH_2, "cashDailyDeal2");
        shopToIapMap.put(TODAY_UTILITY, "utilityDailyDeal1");

        shopToIapMap.put(WEEKEND_GOLD_1, "weekGoldDeal");
        shopToIapMap.put(WEEKEND_CASH_GOLD_2, "weekGoldCashDeal");
        shopToIapMap.put(WEEKEND_CASH_1, "weekCashDeal");
        shopToIapMap.put(WEEKEND_GOLD_UTILITY, "weekgoldUtilityDeal");
    }

    /**
     * Copies productKeys' values into a String array, one per registered store id, and logs each;
     * the cast assumes every value stored is a String.
     */
    public static String[] getIapIds() {
        Object[] objArray = productKeys.getAllValues();

        String[] strArray = new String[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            strArray[i] = (String) objArray[i];
            Debug.print("IAP=> getIapIds " + strArray[i]);
        }
        return strArray;
    }

    public static void purchaseProduct(final PaymentInformation paymentInformation, final String payload) {

        // With debug enabled the store is skipped entirely and PaymentManager is told the purchase
        // succeeded with code 101, the code getIAPStringResponse names RESPONSE_OK.
        if (Debug.enabled) {
            PaymentManager.onPaymentEvent(paymentInformation, 101);
            return;
        }

        // Resolves the shop item id to a store id through productKeys, so the item must have been
        // registered there by init.
        final String productID = productKeys.get(paymentInformation.itemId);
        Debug.print("IAP request made : " + productID, (short) 1);
        // These catch blocks cover only creating and starting the thread and showing the spinner;
        // anything thrown inside run() happens on the worker thread and is not caught here.
        try {
            Thread thread = (new Thread(new Runnable() {
                @Override
                public void run() {
                    // IAP.purchaseProduct waits for the store and returns the purchase, which is
                    // why it runs on this worker thread; the final true is the same flag
                    // purchase() passes as shouldAutoConsume.
                    iapPurchase = IAP.purchaseProduct(productID, payload, true);
                    if (iapPurchase == null) Debug.print("iapPurchase null ");
                    paymentInformation.setIapPurchase(iapPurchase);

                    // The spinner is hidden before the response is forwarded, so
                    // PaymentManager.onPaymentEvent runs with the spinner already gone.
                    PlatformService.hideProgressSpinner();

                    // The response code is read from the extension after the call returns and both
                    // stored in IAPResponse and passed on, whether or not a purchase object came
                    // back.
                    IAPResponse = IAP.getReponseCode();
                    Debug.print(" IAPResponse = " + IAPResponse);
                    PaymentManager.onPaymentEvent(paymentInformation, IAPResponse);
                }
            }));
            thread.start();
            // The spinner is shown on the caller's thread after the worker starts, centred on the
            // screen.
            PlatformService.showProgressSpinner(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Buys one store product on its own thread, as purchaseProduct does, and tells the listener
     * only when the store returns a verified purchase (bought now or already owned).
     */
    public static void purchase(final String productID, final IAPPurchaseListener listener, final boolean shouldAutoConsume) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is invoked on this worker thread, not the caller's; when the store
                // returns null nothing is reported, so a failed or cancelled purchase leaves the
                // caller without a callback.
                if (IAP.purchaseProduct(productID, "", shouldAutoConsume) != null)
                    listener.onPurchaseSuccess(productID);
            }
        }).start();
    }

    /**
     * Marks as PURCHASED each dynamic-config product whose only output is removeAds once ads are
     * disabled, e.g. outputs {removeAds} with Game.disableAds true becomes PURCHASED, while
     * {removeAds, cash} is left alone.
     */
    public static void removeAdsFromDynamicIAP() {
        for (int i = 0; i < DynamicConfigClient.dynamicIAP.size(); i++) {
            DynamicIAPProduct dynamicIAPProduct = DynamicConfigClient.dynamicIAP.get(i).product;
            // Entries without a product are skipped so the loop reaches every remaining entry.
            if (dynamicIAPProduct == null) continue;

            // The try keeps a failure on one product, such as a missing outputIDS, from stopping
            // the loop over the others.
            try {
                if (dynamicIAPProduct.outputIDS.size() == 1
                        && dynamicIAPProduct.outputIDS.containsKey("removeAds")
                        && Game.disableAds) {
                    dynamicIAPProduct.productState = DynamicIAPProduct.State.PURCHASED;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Reads the saved REMOVE_ADS value, defaulting to "false"; Boolean.parseBoolean yields true
     * only for "true" in any letter case, so any other stored text counts as not done.
     */
    public static boolean isIAPDone() {
        return Boolean.parseBoolean(Storage.readData("REMOVE_ADS", "false"));
    }

    /**
     * Translates the extension's current response code into a name for logging; codes 101 to 105
     * have fixed names.
     */
    public static String getIAPStringResponse() {
        String response = "";
        switch (IAP.getReponseCode()) {
            case 101:
                response = "RESPONSE_OK";
                break;
            case 102:
                response = "RESPONSE_USER_CANCELLED";
                break;
            case 103:
                response = "RESPONSE_NOT_CONSUMED";
                break;
            case 104:
                response = "RESPONSE_NOT_OWNED";
                break;
            case 105:
                response = "RESPONSE_FAILED";
                break;
            // An unlisted code is reported with its number, read again from the extension.
            default:
                response = "Unknown response : " + IAP.getReponseCode();
                break;
        }
        return response;
    }
}
