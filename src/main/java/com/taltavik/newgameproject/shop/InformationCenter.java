package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The store's item table: what each item is, what it costs in each currency, its attribute values
 * per upgrade level, and whether the player owns it. Prices are indexed by currency code (0
 * premium, 1 regular, 2 real money). Ownership of a non-consumable item is saved under
 * "purchased_<id>", and its upgrade level under "itemLevel_<id>"; consumables go to the player's
 * inventory, lives, energy drinks or wallet.
 */
public class InformationCenter {

    public static final int TYPE_GADGET = 0;
    public static final int TYPE_RIFLE = 1;
    public static final int TYPE_CURRENCY_PACK = 2;
    public static final int TYPE_IAP_FEATURE = 3;
    public static final int TYPE_SLOT = 4;
    public static final int TYPE_PISTOL = 7;
    public static final int TYPE_MELEE = 8;
    public static final int TYPE_BUILD = 9;

    /**
     * Attribute 100 stands for the item itself (buying it), not one of its upgradable values.
     */
    public static final int ATTRIBUTE_ITEM = 100;

    private static class StoreItem {
        String id;
        String displayName;
        String pluralName;
        int type;
        boolean consumable;
        int unlockRank;
        int maxAllowed;
        float[] prices;
        /** attributeValues[attribute][level] */
        String[][] attributeValues;
        /** Currency pack: the currency it fills and by how much. */
        int packCurrency;
        float packAmount;
    }

    private static HashMap<String, StoreItem> items;
    private static HashMap<String, Integer> priceMultipliers;

    public static void _initStatic() {
        items = null;
        priceMultipliers = null;
    }

    /**
     * Builds the item table. Gadgets bought during gameplay ("<id>InGame") are the same items
     * as in the store.
     */
    public static void onGameLaunch() {
        items = new HashMap<>();
        priceMultipliers = new HashMap<>();

        addItem("removeAds", "Remove Ads", "Remove Ads", TYPE_IAP_FEATURE, false, 1, 1, new float[]{0, 0, 0.99f});
        addItem("doubleCash", "Double Cash", "Double Cash", TYPE_IAP_FEATURE, false, 1, 1, new float[]{0, 0, 1.99f});
        addItem("secondPrimaryGunSlot", "Second Primary Slot", "Second Primary Slots", TYPE_SLOT, false, 1, 1, new float[]{50, 0, 0});

        addItem(StoreConstants.Gadgets.ID_LIFE, "Life", "Lives", TYPE_GADGET, true, 1, 5, new float[]{5, 0, 0});
        addItem(StoreConstants.Gadgets.ID_LIFE + "InGame", "Life", "Lives", TYPE_GADGET, true, 1, 5, new float[]{5, 0, 0});
        addItem(StoreConstants.Gadgets.ID_BULLETS, "Bullets", "Bullets", TYPE_GADGET, true, 1, 99, new float[]{0, 100, 0});
        addItem(StoreConstants.Gadgets.ID_ENERGY_DRINK, "Energy Drink", "Energy Drinks", TYPE_GADGET, true, 1, 99, new float[]{3, 0, 0});
        addItem(StoreConstants.Gadgets.ID_ADRENALINE, "Adrenaline", "Adrenalines", TYPE_GADGET, true, 1, 10, new float[]{0, 200, 0});
        addItem(StoreConstants.Gadgets.ID_AIRSTRIKE, "Air Strike", "Air Strikes", TYPE_GADGET, true, 1, 10, new float[]{0, 300, 0});
        addItem(StoreConstants.Gadgets.ID_CHASER_DRONE, "Chaser Drone", "Chaser Drones", TYPE_GADGET, true, 1, 10, new float[]{0, 300, 0});
        addItem(StoreConstants.Gadgets.ID_HEAVY_DRONE, "Heavy Drone", "Heavy Drones", TYPE_GADGET, true, 1, 10, new float[]{0, 400, 0});
        addItem(StoreConstants.Gadgets.ID_MACHINE_GUN_DRONE, "Machine Gun Drone", "Machine Gun Drones", TYPE_GADGET, true, 1, 10, new float[]{0, 400, 0});

        StoreItem pack = addItem("CashPack2", "Cash Pack", "Cash Packs", TYPE_CURRENCY_PACK, true, 1, Integer.MAX_VALUE, new float[]{0, 0, 1.99f});
        pack.packCurrency = PlayerWallet.REGULAR_CURRENCY;
        pack.packAmount = 5000;
        pack = addItem("GoldPack1", "Gold Pack", "Gold Packs", TYPE_CURRENCY_PACK, true, 1, Integer.MAX_VALUE, new float[]{0, 0, 1.99f});
        pack.packCurrency = PlayerWallet.PREMIUM_CURRENCY;
        pack.packAmount = 50;
    }

    private static StoreItem addItem(String id, String displayName, String pluralName, int type, boolean consumable, int unlockRank, int maxAllowed, float[] prices) {
        StoreItem item = new StoreItem();
        item.id = id;
        item.displayName = displayName;
        item.pluralName = pluralName;
        item.type = type;
        item.consumable = consumable;
        item.unlockRank = unlockRank;
        item.maxAllowed = maxAllowed;
        item.prices = prices;
        items.put(id, item);
        return item;
    }

    private static StoreItem find(String id) {
        if (items == null) {
            onGameLaunch();
        }
        return id == null ? null : items.get(id);
    }

    /**
     * Fills StoreConstants.typeAndItemIdsInIt: the type (as text) to its item ids.
     */
    static void fillTypeTable(HashMap<String, String[]> table) {
        if (items == null) {
            onGameLaunch();
        }
        HashMap<String, ArrayList<String>> byType = new HashMap<>();
        for (StoreItem item : items.values()) {
            String key = "" + item.type;
            if (!byType.containsKey(key)) {
                byType.put(key, new ArrayList<String>());
            }
            byType.get(key).add(item.id);
        }
        for (Map.Entry<String, ArrayList<String>> entry : byType.entrySet()) {
            table.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
    }

    public static boolean isItemInStore(String id) {
        return find(id) != null;
    }

    public static boolean hasItem(String id) {
        return isItemInStore(id);
    }

    public static boolean isItemConsumable(String id) {
        StoreItem item = find(id);
        return item != null && item.consumable;
    }

    public static boolean isItemPurchased(String id) {
        return Boolean.parseBoolean(Storage.readData("purchased_" + id, "false"));
    }

    public static int getItemType(String id) {
        StoreItem item = find(id);
        return item == null ? -1 : item.type;
    }

    public static String getNameAndTypeComboName(String id) {
        StoreItem item = find(id);
        return item == null ? id : item.displayName;
    }

    public static String getPluralDisplayName(String id) {
        StoreItem item = find(id);
        return item == null ? id : item.pluralName;
    }

    public static int getUnlockRank(String id) {
        StoreItem item = find(id);
        return item == null ? 1 : item.unlockRank;
    }

    public static int getMaxNumberAllowed(String id) {
        StoreItem item = find(id);
        return item == null ? 0 : item.maxAllowed;
    }

    public static String getIAPCurrecyCode(String id) {
        return "$";
    }

    /**
     * How many of a consumable the player holds now: lives and energy drinks are kept by the
     * profile, the other gadgets by the inventory.
     */
    private static int getOwnedUnits(String id) {
        if (id.startsWith(StoreConstants.Gadgets.ID_LIFE)) {
            return PlayerProfile.getLives();
        } else if (id.equals(StoreConstants.Gadgets.ID_ENERGY_DRINK)) {
            return PlayerProfile.getNoOfEnergyDrinks();
        }
        return PlayerInventory.getAmountOfGadget(id, null);
    }

    public static boolean checkIfMaxLimitHasReached(String id) {
        StoreItem item = find(id);
        if (item == null) {
            return true;
        }
        if (!item.consumable) {
            return isItemPurchased(id);
        }
        return getOwnedUnits(id) >= item.maxAllowed;
    }

    /**
     * Price of buying the item (attribute 100) or of upgrading an attribute to its next level, in
     * the given currency. Each in-game purchase of the item raises the multiplier by one, so the
     * n-th purchase costs (n+1) times the base price until the multiplier is reset.
     */
    public static float getPrice(String id, int attribute, int currencyCode) {
        StoreItem item = find(id);
        if (item == null) {
            return 0;
        }
        float base = item.prices[currencyCode];
        if (attribute != ATTRIBUTE_ITEM) {
            base *= getCurrentLevel(id) + 2;
        }
        return base * (1 + getPriceMultiplier(id));
    }

    private static int getPriceMultiplier(String id) {
        if (priceMultipliers == null) {
            priceMultipliers = new HashMap<>();
        }
        Integer multiplier = priceMultipliers.get(id);
        return multiplier == null ? 0 : multiplier;
    }

    public static void setPriceMulitplier(String id, int multiplier) {
        if (priceMultipliers == null) {
            priceMultipliers = new HashMap<>();
        }
        priceMultipliers.put(id, multiplier);
    }

    public static void resetPriceMultiplierAndIncrementalNum() {
        priceMultipliers = new HashMap<>();
    }

    private static int getCurrentLevel(String id) {
        return Integer.parseInt(Storage.readData("itemLevel_" + id, "0"));
    }

    public static String getValueOfAttributeAtALevel(int attribute, String id, int level) {
        StoreItem item = find(id);
        if (item == null || item.attributeValues == null || attribute >= item.attributeValues.length) {
            return "0";
        }
        String[] levels = item.attributeValues[attribute];
        return levels[Math.min(level, levels.length - 1)];
    }

    public static String getCurrentLevelValueOfAttribute(int attribute, String id) {
        return getValueOfAttributeAtALevel(attribute, id, getCurrentLevel(id));
    }

    /**
     * A weapon's power: its damage at the current level raised by the expected critical bonus
     * (chance % times extra damage %).
     */
    public static float calculateAndGetPower(String id) {
        if (find(id) == null) {
            return 0;
        }
        float damage = Float.parseFloat(getCurrentLevelValueOfAttribute(0, id));
        float criticalChance = Float.parseFloat(getCurrentLevelValueOfAttribute(3, id));
        float criticalDamage = Float.parseFloat(getCurrentLevelValueOfAttribute(4, id));
        return damage * (1 + (criticalChance / 100f) * (criticalDamage / 100f));
    }

    /**
     * The strongest owned weapon of the type, or null when none is owned.
     */
    private static String getBestOwned(int type, String skip) {
        if (items == null) {
            onGameLaunch();
        }
        String best = null;
        float bestPower = -1;
        for (StoreItem item : items.values()) {
            if (item.type != type || item.id.equals(skip) || !isItemPurchased(item.id)) continue;
            float power = calculateAndGetPower(item.id);
            if (power > bestPower) {
                bestPower = power;
                best = item.id;
            }
        }
        return best;
    }

    public static String getTheBestPistolforLevel(int powerNeeded) {
        return getBestOwned(TYPE_PISTOL, null);
    }

    public static String getTheBestRifleForLevel(int powerNeeded) {
        return getBestOwned(TYPE_RIFLE, null);
    }

    public static String getTheBestRifleForLevel2ndStlot(int powerNeeded) {
        return getBestOwned(TYPE_RIFLE, getBestOwned(TYPE_RIFLE, null));
    }

    public static String getTheBestMeleeForLevel(int powerNeeded) {
        return getBestOwned(TYPE_MELEE, null);
    }

    /**
     * Items whose unlock rank the player has reached are marked unlocked.
     */
    public static void unlockAllItemsTillPlayerRank() {
        if (items == null) {
            onGameLaunch();
        }
        for (StoreItem item : items.values()) {
            if (item.unlockRank <= PlayerProfile.currentRank) {
                Storage.saveData("unlocked_" + item.id, "true");
            }
        }
    }

    /**
     * Cost in the given currency of finishing a build now: one unit per started minute left.
     */
    public static int getSpeedUpBuildCostForRemainingTime(String id, int attribute, int currencyCode) {
        return (int) Math.ceil(ItemBuilder.getRemainingTime(id, attribute) / 60f);
    }

    /**
     * Buys an item. Real money (code 2) goes through the store's purchase flow, which claims the
     * item when the payment succeeds. Other currencies are taken from the wallet; when the wallet
     * is short, the insufficient-credits dialog is shown and nothing is bought.
     */
    public static void purchase(String id, int attribute, int currencyCode, int quantity) {
        StoreItem item = find(id);
        if (item == null) {
            Debug.print("InformationCenter.purchase: unknown item " + id);
            return;
        }
        if (currencyCode == 2) {
            IAPManager.purchaseProduct(new PaymentInformation(id, attribute, currencyCode, quantity), id);
            return;
        }
        float price = getPrice(id, attribute, currencyCode) * quantity;
        if (!PlayerWallet.reduceCredits(price, currencyCode)) {
            ShopManagerV2.showInsufficientCreditsDialogue(currencyCode, price);
            return;
        }
        for (int i = 0; i < quantity; i++) {
            applyPurchase(id, attribute);
        }
        if (attribute == ATTRIBUTE_ITEM && item.consumable) {
            setPriceMulitplier(id, getPriceMultiplier(id) + 1);
        }
        ShopManagerV2.onItemPurchased(id);
    }

    /**
     * A paid purchase takes effect: the item itself is claimed, or the attribute's level goes up
     * by one.
     */
    static void applyPurchase(String id, int attribute) {
        if (attribute == ATTRIBUTE_ITEM) {
            claimItem(id);
        } else {
            Storage.saveData("itemLevel_" + id, "" + (getCurrentLevel(id) + 1));
        }
    }

    /**
     * Gives the player one unit of the item, whatever paid for it (purchase, reward or store).
     */
    public static void claimItem(String id) {
        StoreItem item = find(id);
        if (item == null) {
            Debug.print("InformationCenter.claimItem: unknown item " + id);
            return;
        }
        String baseId = id.endsWith("InGame") ? id.substring(0, id.length() - "InGame".length()) : id;
        if (id.equals("removeAds")) {
            Game.removeAds();
        }
        if (item.type == TYPE_CURRENCY_PACK) {
            PlayerWallet.addCredits(item.packAmount, item.packCurrency);
            ShopManagerV2.onCreditPackPurchased(id);
        } else if (!item.consumable) {
            Storage.saveData("purchased_" + id, "true");
        } else if (baseId.equals(StoreConstants.Gadgets.ID_LIFE)) {
            PlayerProfile.addPlayerLife(1);
        } else if (baseId.equals(StoreConstants.Gadgets.ID_ENERGY_DRINK)) {
            PlayerProfile.addEnergyDrink(1);
        } else {
            PlayerInventory.addGadget(baseId, 1, true, null);
        }
    }

    // ~ Daily packs ..........................................................................

    /**
     * Ids of the bought daily packs that still have days to give, saved as a comma list under
     * "activeDailyPacks".
     */
    public static String[] getActiveDailyPacks() {
        ArrayList<String> active = new ArrayList<>();
        for (String id : Storage.readData("activeDailyPacks", "").split(",")) {
            if (!id.isEmpty() && new DailyPackInformation(id).daysLeft > 0) {
                active.add(id);
            }
        }
        return active.toArray(new String[0]);
    }

    /**
     * The pack information for a daily pack id.
     */
    public static Object getItem(String id) {
        return new DailyPackInformation(id);
    }

    /**
     * What one claim of the pack gives, e.g. "50 Gold".
     */
    public static String getAmountString(String id) {
        DailyPackInformation pack = new DailyPackInformation(id);
        return (int) pack.amountPerDay + " " + PlayerWallet.getCurrencyCodeAtIndex(pack.currencyCode);
    }

    /**
     * Time to the pack's next claim as "MM:SS" minutes and seconds.
     */
    public static String getTimeRemaing(String id) {
        DailyPackInformation pack = new DailyPackInformation(id);
        return Time.getTimeString_MMSS((int) Time.getTimeInSec(pack.nextClaimMillis - System.currentTimeMillis()));
    }

    /**
     * Gives today's amount of the pack when it can be claimed; the next claim is a day later.
     */
    public static void claimDailyPack(String id) {
        DailyPackInformation pack = new DailyPackInformation(id);
        if (!pack.hasRewardToClaim) {
            return;
        }
        PlayerWallet.addCredits(pack.amountPerDay, pack.currencyCode);
        pack.daysLeft--;
        pack.nextClaimMillis = System.currentTimeMillis() + DailyPackInformation.DAY_MILLIS;
        pack.save();
    }

    /**
     * Takes out of the shop list the palletes of items the player can't buy any more (owned
     * non-consumables, consumables at their limit).
     */
    public static void checkIfItemIsToBEREmoved(com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager manager) {
        if (items == null) {
            onGameLaunch();
        }
        for (String id : items.keySet()) {
            if (checkIfMaxLimitHasReached(id)) {
                manager.removeAPallete(id);
            }
        }
    }
}
