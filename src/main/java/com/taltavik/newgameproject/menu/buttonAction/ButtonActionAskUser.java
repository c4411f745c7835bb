/*
 * Builds a Yes/No confirmation for a shop purchase from a caret-separated spec. When a button runs
 * it, it purchases a type-9 item directly, rejects the purchase when the item's limit is reached,
 * skips the dialog for one unpaid case, or else fills in the text and opens an options dialog. The
 * constructor keeps the template text in originalTitle and originalMessage so each execute starts
 * from the template, and replaceNamesAndInfo fills it with item data from InformationCenter,
 * PlayerWallet and StoreConstants. The action array passed to the dialog keeps slot 0 for the
 * clicking button's name, which is written on each execute, followed by the parsed actions.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.PlatformService;

public class ButtonActionAskUser extends ButtonAction {

    String title;
    String message;
    String originalMessage, originalTitle;
    boolean blockDeallocation = false;
    String[] acttionString;
    int ID = 2005;

    /**
     * Fields 1 to 3 of the caret-split spec are title, message and action list; field 0 is not
     * read. In the action list '@' becomes ',' and '#' becomes '>' before splitting on commas, so
     * 'a@b#c' gives the actions 'a' and 'b>c'.
     */
    public ButtonActionAskUser(String s) {
        title = Utility.split(s, "\\^")[1];
        message = Utility.split(s, "\\^")[2];
        String actionString = Utility.split(s, "\\^")[3].replace("@", ",");
        actionString = actionString.replace("#", ">");

        originalMessage = message;
        originalTitle = title;

        String[] actionStringArray = Utility.split(actionString, ",");
        // One extra slot is allocated so the parsed actions sit at indexes 1 to n and index 0 can
        // take the button name; for 'a@b#c' the array is [null, 'a', 'b>c'] until execute runs.
        acttionString = new String[actionStringArray.length + 1];

        for (int i = 1; i <= actionStringArray.length; i++) {
            acttionString[i] = actionStringArray[i - 1];
        }
    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        // Items of type 9 skip the dialog and go straight to a build-time purchase using the
        // button's item, attribute and currency code.
        if (InformationCenter.getItemType(button.referencingItem) == 9) {
            ShopManagerV2.purchaseWithBuildTime(button.referencingItem, button.referencingAttribute, button.referencingCurrencyCode);
            return;
        }

        //Update action String
        acttionString[0] = button.name;
        replaceNamesAndInfo(button);

        if (GUIGameView.tutorailGame != null)
            GUIGameView.tutorailGame.hideEntity();

        // For attribute 100, an item whose limit is reached gets a message with the maximum count
        // and plural name instead of the dialog.
        if (button.referencingAttribute == 100 && InformationCenter.checkIfMaxLimitHasReached(button.referencingItem)) {
            PlatformService.showMessageBox("Sorry.", "Maximum " + InformationCenter.getMaxNumberAllowed(button.referencingItem) + " " + InformationCenter.getPluralDisplayName(button.referencingItem) + " allowed.");
            return;
        }

        // When Game.isPaid is false and the currency code is 2, the purchase runs through
        // ButtonActionStartBuild("normalPurchase") without asking; every other case shows the
        // dialog under ID.
        if (Game.isPaid)
            PlatformService.showOptionsDialog(ID, title, message, new String[]{"Yes", "No"},
                    acttionString);
        else {
            if (button.referencingCurrencyCode == 2) {
                new ButtonActionStartBuild("normalPurchase").execute(map, button);
            } else
                PlatformService.showOptionsDialog(ID, title, message, new String[]{"Yes", "No"},
                        acttionString);
        }
    }

    private void replaceNamesAndInfo(GUIButtonAbstract button) {
        // Restoring the templates first matters because replace works on the previous result;
        // without it, text already filled in for one item would stay for the next button.
        message = originalMessage;
        title = originalTitle;

        title = title.replace("itemName", InformationCenter.getNameAndTypeComboName(button.referencingItem));
        message = message.replace("itemName", InformationCenter.getNameAndTypeComboName(button.referencingItem));
        message = message.replace("unlockRank", InformationCenter.getUnlockRank(button.referencingItem) + "");

        // Prices for currency code 2 are prefixed with the item's IAP currency code and printed as
        // returned; other codes use the wallet's code name and cast the price to int, so 12.7
        // becomes 12.
        if (button.referencingCurrencyCode == 2)
            message = message.replace("itemCost", InformationCenter.getIAPCurrecyCode(button.referencingItem) + " " + InformationCenter.getPrice(button.referencingItem, button.referencingAttribute, button.referencingCurrencyCode));
        else
            message = message.replace("itemCost", PlayerWallet.getCurrencyCodeAtIndex(button.referencingCurrencyCode) + " " + (int) InformationCenter.getPrice(button.referencingItem, button.referencingAttribute, button.referencingCurrencyCode));

        // speedCost is filled only while the item and attribute are building; otherwise the
        // placeholder stays in the text.
        if (ItemBuilder.building(button.referencingItem, button.referencingAttribute))
            message = message.replace("speedCost", PlayerWallet.getCurrencyCodeAtIndex(button.referencingCurrencyCode) + " " + InformationCenter.getSpeedUpBuildCostForRemainingTime(button.referencingItem, button.referencingAttribute, button.referencingCurrencyCode));

        int itemType = InformationCenter.getItemType(button.referencingItem);
        // Attributes -999, 100 and 101 get no attribute name. Otherwise the key prefix is GUN_ for
        // item types 7 and 1, MELEE_ for type 8, and the item id plus '_' for other types,
        // followed by the attribute, so type 8 with attribute 3 looks up 'MELEE_3'.
        if (button.referencingAttribute != -999 && button.referencingAttribute != 100 && button.referencingAttribute != 101) {
            String key = (itemType == 7 || itemType == 1 ? "GUN_" : (itemType == 8 ? "MELEE_" : button.referencingItem + "_"));
            String attribute = StoreConstants.attributeIntToStringRef.get(key + button.referencingAttribute);
            message = message.replace("attributeName", attribute.toLowerCase());
            title = title.replace("attributeName", attribute.toLowerCase());
        }
    }

    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

}
