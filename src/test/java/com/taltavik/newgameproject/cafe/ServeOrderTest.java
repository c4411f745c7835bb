package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Level 1 played as a user plays it, by taps only: the first customer is seated at a table and
 * orders a coffee. The coffee left in the machine's cup burns, goes to the bin, and a fresh one is
 * served: the coins and the goal bar rise.
 */
@RunWith(RobolectricTestRunner.class)
public class ServeOrderTest {

    private GameHost<AndroidLauncher> host;

    @Test
    public void servingAnOrderByTapsPaysCoinsAndFillsTheGoalBar() {
        host = new GameHost<>(AndroidLauncher.class);
        waitFor(1500, () -> GameManager.currentView != null && GameManager.currentView.ID == 500
                && ViewGameplay.currentScreen == null && CornerCustomer.allCustomers != null
                && CornerCustomer.allCustomers.size() > 0);
        CornerCustomer customer = CornerCustomer.allCustomers.elementAt(0);
        CafeTable table = CafeTable.allTables.elementAt(0);
        CafeFoodContainer machine = CafeFoodContainer.getContainerThatMakesFood("coffee");
        Player chef = ViewGameplay.getPlayer();
        FoodOrderPanel panel = FoodOrderPanel.foodOrderPanelArrayList.elementAt(0);

        // Tapping a free table seats the waiting customer, who orders a coffee.
        tap(table);
        assertTrue(waitFor(600, () -> panel.cafeFoodOrderArrayList.size() == 1 && panel.cafeFoodOrderArrayList.elementAt(0).belongingCustomer == customer));

        // The coffee in the cup burns when nobody takes it (cooked, then 6 s of burning).
        host.frames(9 * 60);
        tap(machine);
        assertTrue(waitFor(300, () -> chef.foodOrderPickeUpList.size() == 1));
        assertTrue(chef.foodOrderPickeUpList.elementAt(0).isBurned());

        // A burnt coffee cannot be served: it goes to the bin.
        tap(CafeDustBin.getInstance());
        assertTrue(waitFor(300, () -> chef.foodOrderPickeUpList.size() == 0));

        // The machine fills the cup again; once brewed (2 s) the chef takes it to the table.
        host.frames(150);
        tap(machine);
        assertTrue(waitFor(300, () -> chef.foodOrderPickeUpList.size() == 1));
        assertFalse(chef.foodOrderPickeUpList.elementAt(0).isBurned());
        tap(table);
        assertTrue(waitFor(600, () -> ScoreManager.getCoinsCollectedInLevel() > 0));

        // (10 + 20) x 0.23 = 6 coins for a brewed coffee; one customer served of the level's 5,
        // against half of them: 40% of the goal bar, past the first star.
        assertEquals(6, ScoreManager.getCoinsCollectedInLevel());
        assertEquals(1, ScoreManager.getServedCustomers());
        host.frame();
        assertEquals(0.4f, HUDManager.goalpercent, 0.001f);
        assertEquals(1, HUDManager.getStarsForCurrentLevel());
    }

    /**
     * Every order level 1 can draw is what its coffee machine hands over: a coffee brewed in its
     * cup, never a raw one.
     */
    @Test
    public void everyOrderTheLevelDrawsIsWhatItsStationHandsOver() {
        host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        Player chef = ViewGameplay.getPlayer();
        tap(CafeFoodContainer.getContainerThatMakesFood("coffee"));
        assertTrue(waitFor(300, () -> chef.foodOrderPickeUpList.size() == 1));
        CafeFoodOrder coffee = chef.foodOrderPickeUpList.elementAt(0);
        for (int i = 0; i < 40; i++) {
            com.taltavik.platform.ArrayList<String> order = CafeFoodContainer.getRandomFood();
            assertTrue(order + " but the chef holds " + coffee.currentStageProgress, coffee.exactMatch(order));
        }
    }

    private void tap(com.taltavik.gamemanager.Entity entity) {
        host.tap(Utility.getScreenCoOrdinateX(entity.position.x), Utility.getScreenCoOrdinateY(entity.position.y));
    }

    private boolean waitFor(int frames, BooleanSupplier condition) {
        for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
            host.answerPermissionRequest(true);
            if (host.dialog() != null)
                host.clickDialogButton("ok");
            host.frame();
        }
        return condition.getAsBoolean();
    }
}
