package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pay of a served order in level 1: the order's cost plus a bonus of the streak minus 2.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodOrderPanelTest {

    @Test
    public void servedOrderPaysItsCostPlusTheStreakBonus() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay(() -> CornerCustomer.allCustomers != null);
        // The first customer's coffee: (10 + 20) x 0.23 = 6 coins.
        CafeFoodOrder coffee = CafeFoodOrder.totalCafeFoodOrderList.elementAt(0).elementAt(0);
        assertEquals(6, coffee.cost);
        FoodOrderPanel panel = FoodOrderPanel.foodOrderPanelArrayList.elementAt(0);
        ComboManager.init();
        int coins = ScoreManager.getCoinsCollectedInLevel();

        // A first dish (streak 1) pays no bonus.
        panel.tickComplete(coffee);
        assertEquals(coins + 6, ScoreManager.getCoinsCollectedInLevel());

        // The fourth dish in a row pays 4 - 2 = 2 more.
        ComboManager.onDishServed(null);
        ComboManager.onDishServed(null);
        panel.tickComplete(coffee);
        assertEquals(4, ComboManager.getContinousDishesServed());
        assertEquals(coins + 6 + 8, ScoreManager.getCoinsCollectedInLevel());
    }
}
