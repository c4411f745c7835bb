/*
 * Grants and withdraws the items tied to dynamic subscription SKUs and keeps the state that drives
 * this in Storage. fulfillSubscription records a new purchase, grants its items and daily rewards,
 * and moves the cycle start date forward. checkForRevokeAndFullFillNonConsumables replays that
 * state: it first revokes SKUs whose store product has no purchases, then works out how many
 * billing cycles have passed for each remaining SKU and re-runs fulfillSubscription once per
 * cycle. Per-SKU state lives under the keys "revokeItems_", "startDate_", "noOfDays" and
 * "lastDayCheckedForDailyReward_", and the comma-separated SKU list lives under
 * "dynamicSubPurchased".
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPurchaseManager {
    public static DictionaryKeyValue<String,String> idVersusPrice = new DictionaryKeyValue<>();

    public static void fulfillSubscription(long currentDateTimeInMillis, long startDateTimeInMillis, com.taltavik.riextensions.utilities.DictionaryKeyValue itemsToUnlockOnSubscription, com.taltavik.riextensions.utilities.DictionaryKeyValue dailyRewards, String skuId, String subscriptionUnlockedItems, boolean shouldfullFillTotalItems, int cycleNumber, int noOfDaysPerCycle) {
        // A non-null item string marks a fresh purchase: the SKU is appended to the comma list and
        // its JSON is kept so the items can be revoked or re-granted later. Replays pass null, so
        // the list does not get the SKU a second time.
        if (subscriptionUnlockedItems != null) {
            String subsSkuIdsSubScribedHandled = "dynamicSubPurchased";
            String readData = Storage.readData(subsSkuIdsSubScribedHandled, "");
            if (!readData.equals("")) {
                readData = readData + ",";
            }
            Storage.saveData(subsSkuIdsSubScribedHandled, readData + skuId);
            Storage.saveData("revokeItems_" + skuId, subscriptionUnlockedItems);

        }
        // The config flag is re-saved on every fulfillment, so the stored copy follows the current
        // remote config.
        Utility.saveData("useSystemTimeForDynamicSubscription", "" + AppInitializeConfig.useSystemTimeForDynamicSubscription);

        itemsToUnlockOnSubscription(itemsToUnlockOnSubscription, shouldfullFillTotalItems);

        fulfillDailyRewards(currentDateTimeInMillis, dailyRewards, skuId);
        resetValuesForStartDate(startDateTimeInMillis, cycleNumber, skuId, shouldfullFillTotalItems, noOfDaysPerCycle);

    }

    /**
     * Every entry is passed through, but fullfilID only grants it when shouldfullFillTotalItems is
     * true.
     */
    private static void itemsToUnlockOnSubscription(com.taltavik.riextensions.utilities.DictionaryKeyValue itemsToUnlockOnSubscription, boolean shouldfullFillTotalItems) {
        Object[] keys = itemsToUnlockOnSubscription.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            fullfilID(shouldfullFillTotalItems, key, (String) itemsToUnlockOnSubscription.get(key));
        }
    }

    /**
     * The last-checked date defaults to yesterday, so a SKU with no stored date gets one day's
     * rewards. Each missed day grants the whole reward set once: for example, a last check three
     * days ago grants every reward three times. Saving today's date afterwards makes a second call
     * on the same day find zero days and grant nothing.
     */
    private static void fulfillDailyRewards(long currentDateTimeInMillis, com.taltavik.riextensions.utilities.DictionaryKeyValue dailyRewards, String skuId) {
        String lastGetDate = "lastDayCheckedForDailyReward_" + skuId;
        String date = Storage.readData(lastGetDate, "" + PlatformService.getYesterdayDAteinYYYY_MM_DD_Format(currentDateTimeInMillis));
        long pass = PlatformService.getDifferencebetweenDates(date, PlatformService.getCurrentDataInYYYY_MM_DD_Format(currentDateTimeInMillis));
        DynamicSubClient.d("no of days pass " + pass);
        if (pass > 0) {
            for (int d = 1; d <= pass; d++) {
                Object[] keys = dailyRewards.getAllKeys();
                for (int i = 0; i < keys.length; i++) {
                    String key = (String) keys[i];
                    fullfilID(true, key, (String) dailyRewards.get(key));
                }
            }
            Storage.saveData(lastGetDate, "" + PlatformService.getCurrentDataInYYYY_MM_DD_Format(currentDateTimeInMillis));
        }
    }

    /**
     * Values are item counts stored as text. A value that does not parse, or a failing grant, is
     * printed and skipped, so the remaining items still go through.
     */
    private static void fullfilID(boolean fullfilItem, String key, String value) {
        DynamicSubClient.d("fullfil " + key + "   " + value);
        if (fullfilItem) {
            try {
                DynamicConfigClient.fulfillDynamicPurchase(key, Integer.parseInt(value), "subscription");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances the stored start by whole cycles. For example, cycleNumber 2 with 30 days per cycle
     * saves a start 60 days later, so the next check counts only the time since then. The cycle
     * length is stored beside it for that division.
     */
    private static void resetValuesForStartDate(long startDateTimeInMillis, int cycleNumber, String skuId, boolean shouldfullFillTotalItems, int noOfDaysPerCycle) {
        if (shouldfullFillTotalItems) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDateTimeInMillis);
            calendar.add(Calendar.DATE, cycleNumber * noOfDaysPerCycle);
            Storage.saveData("startDate_" + skuId, "" + calendar.getTimeInMillis());
            Storage.saveData("noOfDays" + skuId, "" + noOfDaysPerCycle);
        }
    }

    /**
     * Removes the SKU from the purchased list first, then revokes its items and clears its per-SKU
     * keys.
     */
    public static void revokeSubscription(String skuId) {
        readSubscriptionKeyFromStorageAndRemoveSku(skuId);
        removeRevokeItemListOfSKUFromStorage(skuId);
    }

    private static void removeRevokeItemListOfSKUFromStorage(String skuId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(Storage.readData("revokeItems_" + skuId, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] revokeItem = new String[0];
        try {
            // "subscriptionUnlocks" holds comma-separated "key|count" pairs. Only the key before
            // the pipe is needed to revoke an item.
            revokeItem = jsonObject.getString("subscriptionUnlocks").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < revokeItem.length; i++) {
            String key = revokeItem[i].split(Pattern.quote("|"))[0];
            revokeItem(key);
        }
        Storage.removeKey("revokeItems_" + skuId);
        Storage.removeKey("lastDayCheckedForDailyReward_" + skuId);
        Storage.removeKey("dailyRewardMsg_" + skuId);
    }

    /**
     * Rebuilds the comma list without skuId. For example, "a,b,c" with skuId "b" becomes "a,c". If
     * the list was empty, an empty string is saved.
     */
    private static void readSubscriptionKeyFromStorageAndRemoveSku(String skuId) {
        String subsSkuIdsSubScribedHandled = "dynamicSubPurchased";
        String s = Storage.readData(subsSkuIdsSubScribedHandled, "");
        String data = "";
        if (!s.equals("")) {
            String[] split = s.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!split[i].equals(skuId)) {
                    data = data + split[i];
                    if (i != split.length - 1) {
                        data = data + ",";
                    }
                }
            }
        }
        Storage.saveData(subsSkuIdsSubScribedHandled, data);
    }


    public static void checkForRevokeAndFullFillNonConsumables() {
        String skuIdSet = Storage.readData("dynamicSubPurchased", "");
        // Lapsed SKUs are revoked first, and the list is read again so that only still-active SKUs
        // are replayed below.
        revokeSubscriptionIfPurchaseObjectNull(skuIdSet);
        skuIdSet = Storage.readData("dynamicSubPurchased", "");
        if (!skuIdSet.equals("")) {
            String[] skuIds = skuIdSet.split(",");

            for (int i = 0; i < skuIds.length; i++) {
                String skuId = skuIds[i];
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(Storage.readData("revokeItems_" + skuId, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] splitlist = new String[0];
                try {
                    splitlist = jsonObject.getString("subscriptionUnlocks").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                com.taltavik.riextensions.utilities.DictionaryKeyValue itemsToUnlockOnSubscription = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
                for (int j = 0; j < splitlist.length; j++) {
                    // Each "key|count" pair becomes one dictionary entry, in the same shape
                    // fulfillSubscription receives at purchase time.
                    String items[] = splitlist[j].split(Pattern.quote("|"));
                    itemsToUnlockOnSubscription.put(items[0], items[1]);
                }
                splitlist = new String[0];
                try {
                    splitlist = jsonObject.getString("dailyRewards").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                com.taltavik.riextensions.utilities.DictionaryKeyValue dailyRewards = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
                for (int j = 0; j < splitlist.length; j++) {
                    String items[] = splitlist[j].split(Pattern.quote("|"));
                    dailyRewards.put(items[0], items[1]);
                }


                long currentDateTimeInMillis = PlatformService.currentTimeMillisFromServer();

                // With no stored start, the start equals the current time, which gives zero
                // elapsed cycles.
                long startDateTimeInMillis = Long.parseLong(Storage.readData("startDate_" + skuId, "" + currentDateTimeInMillis));
                int noOfDaysPerCycle = Integer.parseInt(Storage.readData("noOfDays" + skuId, "0"));
                // Counts whole days elapsed, then whole cycles. For example, 65 days since the
                // start with 30-day cycles gives 2.
                int numberOfCylce = (int) (((currentDateTimeInMillis - startDateTimeInMillis) / (1000 * 60 * 60 * 24)) / noOfDaysPerCycle);
                // A server time of -1 is treated as no connection: a message is shown and all
                // remaining SKUs are skipped.
                if (currentDateTimeInMillis == -1) {
                    PlatformService.showMessageBox("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
                    return;
                }
                // Pass 0 only delivers daily rewards. Passes 1 to numberOfCylce each re-grant the
                // unlock items once and save the same advanced start date. With 2 cycles, the
                // items are granted twice and the start moves forward by two cycle lengths. After
                // the first pass has saved today's date, the later passes find no missed days.
                for (int j = 0; j <= numberOfCylce; j++) {
                    boolean shouldfullFillTotalItems = j != 0;

                    fulfillSubscription(currentDateTimeInMillis, startDateTimeInMillis, itemsToUnlockOnSubscription, dailyRewards, skuId, null, shouldfullFillTotalItems, numberOfCylce, noOfDaysPerCycle);
                }
                if (numberOfCylce > 0) {
                    PlatformService.showMessageBox("Thank you", " Your Subscription is Renewed");
                }
                Game.removeAdsJustForSession();
            }
        }
    }


    /**
     * Takes the whole comma list and matches the returned products to the SKUs by index. A product
     * that is present but has no purchases counts as lapsed, so its SKU is revoked and ads are
     * re-enabled.
     */
    private static void revokeSubscriptionIfPurchaseObjectNull(String skuId) {
        if (!skuId.equals("")) {
            String[] s = skuId.split(",");
            IAPProduct[] products = IAP.getSubscriptionInfoById(s);
            if (products != null) {
                for (int i = 0; i < products.length; i++) {
                    if (products[i] != null && products[i].purchases == null) {
                        revokeSubscription(s[i]);
                        Game.enableAdIfNotPurchased();
                    }
                }
            }
        }

    }



    /**
     * Revoke failures are printed rather than thrown, so a loop over several keys keeps going.
     */
    public static void revokeItem(String key) {
        try {
            DynamicConfigClient.revoke(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the "subscription" entry of the dynamic IAP list has a card whose sku_id
     * equals the given id.
     */
    public static boolean isDynamimcSubPack(String sku_id){
        if(DynamicConfigClient.dynamicIAPList.get("subscription") != null){
            DynamicSubClient subClient = (DynamicSubClient) DynamicConfigClient.dynamicIAPList.get("subscription");
            for(int i = 0;i<subClient.subCardArrayList.size();i++){
                if(subClient.subCardArrayList.elementAt(i).subData.sku_id.equals(sku_id)){
                    return true;
                }
            }
        }
        return false;
    }
}
