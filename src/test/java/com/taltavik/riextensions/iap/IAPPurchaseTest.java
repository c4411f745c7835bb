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
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPPurchaseTest {

    /** Starts the launcher and plays frames until level 1's cafe is up and its intro closed. */
    private static GameHost<AndroidLauncher> reachGameplay() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertNotNull(ViewGameplay.getPlayer());
        return host;
    }

    /**
     * A user short of coins in the quick shop lands on the coin-pack shop, which lists the server's
     * packs at the store's prices; a tapped pack goes to the store, which leaves it unpaid: the user
     * is told so and the coins stay as they were.
     */
    @Test
    public void quickShopShortOfCoinsOpensPackShopWhereAnUnpaidPackIsNotGranted() throws ReflectiveOperationException {
        // The one pack screen is kept in a static; an earlier launch in this JVM may have built it.
        DynamicPackScreen.instance = null;
        GameHost<AndroidLauncher> host = reachGameplay();
        assertTrue(StandInServer.await(host, 1200, () -> DynamicIAPManager.iapProductsInitialized && DynamicConfigClient.dynamicIAPList.size() == 3));

        ScoreManager.setTotalCoins(100);
        // The booster box opens the quick shop; player4Food is the third item of its row (70 px
        // apart, 90 px under the box).
        float x = HUDManager.shop.getWorldX(), y = HUDManager.shop.getWorldY();
        host.tap(x, y);
        host.tap(x - 140, y + 90);
        for (int i = 0; i < 120 && DynamicPackScreen.instance == null; i++)
            host.frame();
        DynamicPackScreen shop = DynamicPackScreen.instance;
        assertTrue(GameManager.currentView.getGuiList().contains(shop));
        assertEquals("quickShop_player4Food", shop.placeLandedFrom);
        assertTrue(StandInServer.await(host, 300, () -> shop.bgAnimation != null));
        host.frames(2);
        // One pack card per server pack, each on its bone of the shop skeleton.
        Field cards = DynamicPackScreen.class.getDeclaredField("palleteArrayList");
        cards.setAccessible(true);
        assertEquals(3, ((com.taltavik.platform.ArrayList<?>) cards.get(shop)).size());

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

    /**
     * A pack the store was paid for grants its coins and, as any purchase does, turns ads off for
     * good (REMOVE_ADS stored).
     */
    @Test
    public void paidPackGrantsItsCoinsAndRemovesAds() throws InterruptedException {
        GameHost<AndroidLauncher> host = reachGameplay();
        assertTrue(StandInServer.await(host, 1200, () -> DynamicIAPManager.iapProductsInitialized && DynamicConfigClient.dynamicIAPList.size() == 3));
        assertFalse(Game.disableAds);
        BillingClient.paidAnswer = new PaidStore();
        try {
            ScoreManager.setTotalCoins(100);
            DynamicIAPClient pack = (DynamicIAPClient) DynamicConfigClient.dynamicIAPList.get("coins_5000");
            pack.product.performAction("coins_5000", "insufficientScreen");
            DynamicIAPProduct.purchaseThread.join(30000);
            assertEquals(5100, ScoreManager.getTotalCoins());
            assertTrue(Game.disableAds);
            assertEquals("true", Storage.readData("REMOVE_ADS", "false"));
        } finally {
            BillingClient.paidAnswer = null;
        }
    }

    /**
     * A subscription the store still holds is renewed once per whole cycle counted on the server's
     * clock (plus each missed day's reward); once the store no longer holds it, the next launch
     * revokes it.
     */
    @Test
    public void subscriptionRenewsPerCycleOfServerTimeAndIsRevokedOnceTheStoreDropsIt() {
        StandInServer.start();
        String appInit = StandInServer.answers.get(StandInServer.APP_INIT);
        StandInServer.answers.put(StandInServer.APP_INIT, appInit.replaceFirst("\\{", "{\"useSystemTimeForDynamicSubscription\":false,"));
        long day = 24L * 60 * 60 * 1000;
        long serverNow = System.currentTimeMillis() + 3 * day;
        StandInServer.answers.put("/serverTime/index.php", "" + serverNow);
        PaidStore store = new PaidStore();
        store.subscriptions.add(new PaidPurchase("sub_weekly"));
        BillingClient.paidAnswer = store;
        try {
            GameHost<AndroidLauncher> host = reachGameplay();
            assertFalse(AppInitializeConfig.useSystemTimeForDynamicSubscription);
            Storage.saveData("dynamicSubPurchased", "sub_weekly");
            Storage.saveData("revokeItems_sub_weekly", "{\"subscriptionUnlocks\":\"coins|1000\",\"dailyRewards\":\"coins|100\"}");
            Storage.saveData("startDate_sub_weekly", "" + (serverNow - 15 * day));
            Storage.saveData("noOfDayssub_weekly", "7");
            ScoreManager.setTotalCoins(0);

            SubscriptionPurchaseManager.checkForRevokeAndFullFillNonConsumables();
            // Two whole weeks on the server's clock: two cycles' unlocks, and yesterday's reward.
            assertEquals(2100, ScoreManager.getTotalCoins());
            long start = Long.parseLong(Storage.readData("startDate_sub_weekly", "0"));
            assertEquals(14, Math.round((start - (serverNow - 15 * day)) / (double) day));

            host.frame();
            store.subscriptions.clear();
            GameHost<AndroidLauncher> relaunch = new GameHost<>(AndroidLauncher.class);
            assertTrue(StandInServer.await(relaunch, 1500, () -> Storage.readData("dynamicSubPurchased", "?").isEmpty()));
            assertEquals("none", Storage.readData("revokeItems_sub_weekly", "none"));
            assertEquals(2100, ScoreManager.getTotalCoins());
        } finally {
            BillingClient.paidAnswer = null;
            StandInServer.answers.put(StandInServer.APP_INIT, appInit);
            StandInServer.answers.remove("/serverTime/index.php");
            AppInitializeConfig.useSystemTimeForDynamicSubscription = true;
        }
    }

    /** A store that took payment, for these tests alone: it sells anything and holds the listed subscriptions. */
    private static final class PaidStore implements BillingClient.PaidAnswer {
        final List<Purchase> subscriptions = new ArrayList<>();

        @Override
        public List<Purchase> owned(String skuType) {
            return BillingClient.SkuType.SUBS.equals(skuType) ? subscriptions : new ArrayList<Purchase>();
        }

        @Override
        public Purchase purchase(String sku, String skuType) {
            return new PaidPurchase(sku);
        }
    }

    private static final class PaidPurchase extends Purchase {
        private final String sku;

        PaidPurchase(String sku) {
            this.sku = sku;
        }

        @Override
        public ArrayList<String> getSkus() {
            ArrayList<String> skus = new ArrayList<>();
            skus.add(sku);
            return skus;
        }

        @Override
        public int getPurchaseState() {
            return PurchaseState.PURCHASED;
        }

        @Override
        public String getPurchaseToken() {
            return "token-" + sku;
        }
    }
}
