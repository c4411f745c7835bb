/*
 * Receives store transaction callbacks from the IAP extension through one lazily created instance
 * that init registers. A successful transaction is mapped from SKU to shop item id through
 * IAPManager.shopToIapMap, claimed, consumed when the item is consumable, and announced in a
 * message box, while a failure only shows a message. Each callback does its work on a new thread,
 * and neither shows a message while the gameplay view is current.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.Utility;

public class IapListener implements IAP.PendingPurchases {
    private static IapListener instance;

    public static IapListener getInstance() {
        if (instance == null) {
            instance = new IapListener();
        }
        return instance;
    }

    public static void init() {
        // Registers the single instance with the extension; callbacks arrive only after this has
        // run.
        IAP.setListeneer(getInstance());
    }

    @Override
    public void onTransactionSuccessful(final String productSku, final String productName, final IAPPurchase iapPurchase) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Depends on IAPManager.init having filled shopToIapMap; an SKU with no entry
                // passes a null item id to InformationCenter.
                String itemId = IAPManager.shopToIapMap.get(productSku);
                InformationCenter.claimItem(itemId);

                // Consumable items are consumed after they are claimed so the store will sell them
                // again; others stay owned.
                if (InformationCenter.isItemConsumable(itemId)) {
                    IAP.consume(iapPurchase);
                }

                // The item is already claimed and consumed by this point, so skipping the message
                // during gameplay never skips the reward.
                if (GameManager.currentView instanceof ViewGameplay) return;

                // The message names the product when the store supplied a non-empty name, and uses
                // a generic line otherwise.
                if (productName!=null && !productName.isEmpty()) {
                    PlatformService.showMessageBox(Utility.getAppName(), "Purchase of "+productName+" was successful. Thank You!!");
                } else {
                    PlatformService.showMessageBox(Utility.getAppName(), "Purchase Successful. Thank you!!");
                }
            }
        })).start();
    }

    @Override
    public void onTransactionFailed(final String productSku, final String productName, IAPPurchase iapPurchase) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // During gameplay a failure is dropped without any message.
                if (GameManager.currentView instanceof ViewGameplay) return;

                if(productName != null && !productName.isEmpty()) {
                    PlatformService.showMessageBox(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@games.example");
                } else {
                    PlatformService.showMessageBox(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@games.example");
                }
            }
        })).start();
    }


    @Override
    public void restorePendingPurchases(String productSku, IAPPurchase iapPurchase) {
    }
}
