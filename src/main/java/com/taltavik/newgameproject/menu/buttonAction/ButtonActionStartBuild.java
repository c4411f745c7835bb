package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;

/**
 * Buys the button's item. "normalPurchase" pays at once in the button's currency (currency 2
 * goes through the in-app purchase flow); any other purchase type starts a timed build.
 */
public class ButtonActionStartBuild extends ButtonAction {

    String purchaseType;

    public ButtonActionStartBuild(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        if ("normalPurchase".equals(purchaseType)) {
            InformationCenter.purchase(button.referencingItem, button.referencingAttribute, button.referencingCurrencyCode, 1);
        } else {
            ShopManagerV2.purchaseWithBuildTime(button.referencingItem, button.referencingAttribute, button.referencingCurrencyCode);
        }
    }
}
