package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.QuickShopItem;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPPurchaseTest {

    /** Starts the launcher and plays frames until level 1's cafe is up. */
    private static GameHost<AndroidLauncher> reachGameplay() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        boolean loadingSeen = false;
        for (int i = 0; i < 1500; i++) {
            host.answerPermissionRequest(true);
            if (host.dialog() != null)
                host.clickDialogButton("ok");
            host.frame();
            boolean loading = GameManager.currentView.ID == 500 && ViewGameplay.currentScreen instanceof ScreenLoading;
            loadingSeen |= loading;
            if (loadingSeen && !loading)
                break;
        }
        assertNotNull(ViewGameplay.getPlayer());
        return host;
    }

    /**
     * A user short of coins in the quick shop lands on the coin-pack shop, which lists the server's
     * packs at the store's prices; a tapped pack goes to the store, which leaves it unpaid: the user
     * is told so and the coins stay as they were.
     */
    @Test
    public void quickShopShortOfCoinsOpensPackShopWhereAnUnpaidPackIsNotGranted() {
        GameHost<AndroidLauncher> host = reachGameplay();
        assertTrue(StandInServer.await(host, 1200, () -> DynamicIAPManager.iapProductsInitialized && DynamicConfigClient.dynamicIAPList.size() == 3));

        ScoreManager.setTotalCoins(100);
        QuickShop.onPressComplete(new QuickShopItem(QuickShop.PLAYER_4_FOODS, null));
        host.frame();
        DynamicPackScreen shop = DynamicPackScreen.instance;
        assertTrue(GameManager.currentView.getGuiList().contains(shop));
        assertEquals("quickShop_player4Food", shop.placeLandedFrom);
        assertTrue(StandInServer.await(host, 300, () -> shop.bgAnimation != null));
        host.frames(2);

        DynamicIAPClient pack = (DynamicIAPClient) DynamicConfigClient.dynamicIAPList.get("coins_5000");
        assertEquals("$0.99", pack.product.productPrice);
        assertEquals("USD", pack.product.productCurrency);

        Bone bone = shop.bgAnimation.skeleton.findBone("pack2");
        host.tap(bone.getWorldX(), bone.getWorldY());
        assertTrue(StandInServer.await(host, 300, () -> host.dialog() != null));
        ArrayList<View> told = new ArrayList<>();
        host.dialog().getWindow().getDecorView().findViewsWithText(told, "Purchase cancelled.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, told.size());
        assertEquals(100, ScoreManager.getTotalCoins());
        host.clickDialogButton("Ok");
        assertEquals(100, ScoreManager.getTotalCoins());
    }
}
