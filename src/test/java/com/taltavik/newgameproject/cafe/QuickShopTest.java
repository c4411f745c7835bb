package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Boosters bought in the quick shop of level 1 as the launcher loads it: stored units are spent
 * before coins, an active booster is not sold twice, a station booster upgrades for the level only.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickShopTest {

    @Test
    public void boosterIsPaidWithStoredUnitsFirstThenCoins() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertNotNull(ViewGameplay.getPlayer());
        // The shop is rebuilt as the level launch builds it, after the stored units are set.
        Storage.saveData("booster_doubleWaitTime", "1");
        Storage.saveData("booster_fastCook", "0");
        QuickShop.onLevelLaunch();
        ScoreManager.setTotalCoins(1500);

        // A stored unit pays: coins stay, the unit is used up.
        QuickShop.onPressComplete(new QuickShopItem(QuickShop.DOUBLE_WAIT_TIME, null));
        assertTrue(QuickShop.isBoosterActive(QuickShop.DOUBLE_WAIT_TIME));
        assertEquals(1500, ScoreManager.getTotalCoins());
        assertEquals("0", Storage.readData("booster_doubleWaitTime", "?"));

        // No unit: coins pay (200 × the quick-shop multiplier 2), and the balance is saved.
        QuickShop.onPressComplete(new QuickShopItem(QuickShop.FAST_COOK, null));
        assertTrue(QuickShop.isBoosterActive(QuickShop.FAST_COOK));
        assertEquals(1100, ScoreManager.getTotalCoins());
        assertEquals("1100", Storage.readData("TotalCoinsCollected", "?"));

        // Already active: refused, nothing spent.
        QuickShop.onPressComplete(new QuickShopItem(QuickShop.FAST_COOK, null));
        assertEquals(1100, ScoreManager.getTotalCoins());

        // A station offered in the shop (250 × 2) is upgraded for this level only: not stored.
        CafeFoodContainer machine = CafeFoodContainer.foodContainerLists.elementAt(0);
        int level = machine.upgradeLevel;
        String stored = Storage.readData("upgradeLevel_" + machine.containerInfo.itemID, "none");
        QuickShop.onPressComplete(new QuickShopItem(machine, null));
        assertEquals(level + 1, machine.upgradeLevel);
        assertEquals(600, ScoreManager.getTotalCoins());
        assertEquals(stored, Storage.readData("upgradeLevel_" + machine.containerInfo.itemID, "none"));

        // Too few coins: not sold (player4Food costs 600).
        ScoreManager.setTotalCoins(599);
        QuickShop.onPressComplete(new QuickShopItem(QuickShop.PLAYER_4_FOODS, null));
        assertFalse(QuickShop.isBoosterActive(QuickShop.PLAYER_4_FOODS));
        assertEquals(599, ScoreManager.getTotalCoins());
    }

    @Test
    public void boosterBoughtByTapsHalvesHowFastCustomersLoseTheirPatience() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay(() -> CornerCustomer.allCustomers != null && CornerCustomer.allCustomers.size() > 0);
        CornerCustomer customer = CornerCustomer.allCustomers.elementAt(0);
        ScoreManager.setTotalCoins(1000);

        // The booster box opens the shop; the second item (the placeholder row runs left from the
        // box, 70 px apart, 90 px under it) is doubleWaitTime, 200 x 2 coins.
        float x = HUDManager.shop.getWorldX(), y = HUDManager.shop.getWorldY();
        host.tap(x, y);
        assertTrue(QuickShop.isOpen());
        host.tap(x - 70, y + 90);
        for (int i = 0; i < 120 && !QuickShop.isBoosterActive(QuickShop.DOUBLE_WAIT_TIME); i++)
            host.frame();
        assertTrue(QuickShop.isBoosterActive(QuickShop.DOUBLE_WAIT_TIME));
        assertEquals(600, ScoreManager.getTotalCoins());

        // The waiting customer's patience now drains half a second per second.
        float waited = customer.waitingTimer.getCurrentTimeInSeconds_returnFloat();
        host.frames(120);
        assertEquals(waited + 1, customer.waitingTimer.getCurrentTimeInSeconds_returnFloat(), 0.05f);
    }
}
