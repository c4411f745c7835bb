/*
 * Opens purchase dialogs and starts purchases: instantPurchase goes straight to
 * InformationCenter.purchase, while purchaseWithBuildTime charges the wallet now and queues the
 * item in ItemBuilder. A failed charge opens the insufficient-credits dialog, which stores its
 * currency in a static field; OnInSufficientCreditsInputRecieved later reads that field to choose
 * a credit pack. A caller can register one pending item listener. onItemPurchased notifies it once
 * and clears it, while onCreditPackPurchased notifies it and leaves it registered.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

/**
 * Purchase dialogs and purchase entry points of the store. Dialog ids: 2006 insufficient credits
 * (answered in GameManager), 2007 buy with regular currency, 2008 buy with premium currency; each
 * passes {itemId, buttonName} back as the dialog's info.
 */
public class ShopManagerV2 {
    public static final int DIALOG_INSUFFICIENT_CREDITS = 2006;
    public static final int DIALOG_BUY_WITH_REGULAR = 2007;
    public static final int DIALOG_BUY_WITH_PREMIUM = 2008;

    /**
     * Build time of items bought with a build time, in seconds.
     */
    public static final int BUILD_TIME_SECONDS = 60;

    private static String pendingItemId;
    private static float pendingItemCost;
    private static PendingItemListener pendingItemListener;
    /**
     * Written by showInsufficientCreditsDialogue and read when the answer arrives, so the most
     * recently shown dialog decides which pack is bought.
     */
    private static int insufficientCurrency;

    public static void instantPurchase(String itemId, int attribute, int currencyCode) {
        InformationCenter.purchase(itemId, attribute, currencyCode, 1);
    }

    /**
     * Pays now and hands the item to ItemBuilder, which delivers it when the build time is over.
     */
    public static void purchaseWithBuildTime(String itemId, int attribute, int currencyCode) {
        // An item that is already being built is neither charged again nor queued a second time.
        if (ItemBuilder.building(itemId, attribute)) {
            return;
        }
        float price = InformationCenter.getPrice(itemId, attribute, currencyCode);
        // When reduceCredits returns false, the build does not start and the player is offered a
        // pack for the missing amount.
        if (!PlayerWallet.reduceCredits(price, currencyCode)) {
            showInsufficientCreditsDialogue(currencyCode, price);
            return;
        }
        ItemBuilder.startBuilding(itemId, attribute, BUILD_TIME_SECONDS);
    }

    public static void showGadgetsBuyForPCPopUp(String itemId, String buttonName) {
        showBuyPopUp(DIALOG_BUY_WITH_PREMIUM, PlayerWallet.PREMIUM_CURRENCY, itemId, buttonName);
    }

    public static void showGadgetsBuyForRCPopUp(String itemId, String buttonName) {
        showBuyPopUp(DIALOG_BUY_WITH_REGULAR, PlayerWallet.REGULAR_CURRENCY, itemId, buttonName);
    }

    private static void showBuyPopUp(int dialogId, int currencyCode, String itemId, String buttonName) {
        String name = InformationCenter.getNameAndTypeComboName(itemId);
        // The price is truncated for display; for example, 12.9 shows as 12.
        int price = (int) InformationCenter.getPrice(itemId, InformationCenter.ATTRIBUTE_ITEM, currencyCode);
        // The info array carries {itemId, buttonName} back with the answer; a null buttonName
        // becomes "".
        PlatformService.showOptionsDialog(dialogId, "Buy " + name + "?",
                "Buy " + name + " for " + PlayerWallet.getCurrencyCodeAtIndex(currencyCode) + " " + price + "?",
                new String[]{"Yes", "No"}, new String[]{itemId, buttonName == null ? "" : buttonName});
    }

    /**
     * Offers a pack of the missing currency. Answer 0 buys it (see OnInSufficientCreditsInputRecieved).
     */
    public static void showInsufficientCreditsDialogue(int currencyCode, float amountNeeded) {
        insufficientCurrency = currencyCode;
        // Missing amount, rounded up in the text; for example, needing 50 while holding 32.5 shows
        // "18 more".
        float missing = amountNeeded - PlayerWallet.getCredits(currencyCode);
        PlatformService.showOptionsDialog(DIALOG_INSUFFICIENT_CREDITS, "Not enough " + PlayerWallet.getCurrencyCodeAtIndex(currencyCode),
                "You need " + (int) Math.ceil(missing) + " more " + PlayerWallet.getCurrencyCodeAtIndex(currencyCode) + ". Get more?",
                new String[]{"Yes", "No"}, new String[]{""});
    }

    public static void OnInSufficientCreditsInputRecieved(int dialogId, String[] inputDetail) {
        // Premium currency selects "GoldPack1" and any other currency selects "CashPack2". The
        // purchase uses currency code 2 and quantity 1, and neither dialogId nor inputDetail is
        // read here.
        String pack = insufficientCurrency == PlayerWallet.PREMIUM_CURRENCY ? "GoldPack1" : "CashPack2";
        Debug.print("ShopManagerV2: buying " + pack + " for insufficient credits");
        InformationCenter.purchase(pack, InformationCenter.ATTRIBUTE_ITEM, 2, 1);
    }

    public static void setPendingItemListener(String itemId, float cost, PendingItemListener listener) {
        pendingItemId = itemId;
        pendingItemCost = cost;
        pendingItemListener = listener;
    }

    public static void resetPendingItemListener() {
        pendingItemId = null;
        pendingItemCost = 0;
        pendingItemListener = null;
    }

    static void onItemPurchased(String itemId) {
        // Fires only for the item it waits for. The listener is cleared before the callback, so a
        // listener that registers a new one during the callback keeps it.
        if (pendingItemListener != null && itemId.equals(pendingItemId)) {
            PendingItemListener listener = pendingItemListener;
            resetPendingItemListener();
            listener.onItemPurchase(itemId);
        }
    }

    static void onCreditPackPurchased(String packId) {
        // Does not clear the listener, so the pending item stays registered after its pack has
        // been bought.
        if (pendingItemListener != null) {
            pendingItemListener.onCreditPackPurchased(packId);
        }
    }
}
