package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Score rules of a cafe level, run in the gameplay view (500) once the launcher has loaded level 1.
 */
@RunWith(RobolectricTestRunner.class)
public class CafeScoreRulesTest {

    @Before
    public void reachGameplay() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertEquals(500, GameManager.currentView.ID);
    }

    @Test
    public void comboStreakIsCappedAndEndsWhenItsTimerRunsOut() {
        // The combo text effects come from the VFX pool the level loading screen builds; until
        // the level loads, an empty pool gives no effect.
        if (VFX.pool == null)
            VFX.initVFXPool(0);
        ComboManager.init();
        for (int i = 0; i < 10; i++)
            ComboManager.onDishServed(null);
        assertEquals(ComboManager.COMBO_MAXIMUM_THRESHOLD, ComboManager.getContinousDishesServed());

        // 3 s at 60 frames: the streak still stands on frame 180 and is gone on frame 181.
        for (int i = 0; i < 180; i++)
            ComboManager.update();
        assertEquals(9, ComboManager.getContinousDishesServed());
        ComboManager.update();
        assertEquals(0, ComboManager.getContinousDishesServed());

        // A dish served within the window restarts it.
        ComboManager.onDishServed(null);
        for (int i = 0; i < 100; i++)
            ComboManager.update();
        ComboManager.onDishServed(null);
        for (int i = 0; i < 100; i++)
            ComboManager.update();
        assertEquals(2, ComboManager.getContinousDishesServed());
    }

    @Test
    public void customerGoalCountsServedCustomersAgainstThePriceGoalShare() {
        // Level 1: objective "customer", priceGoal 50% by default.
        assertEquals(Level.Objective.customer, LevelInfo.getCurrentLevel().getObjective());
        ScoreManager.init();
        ScoreManager.setTotalCustomers(3);
        assertEquals(0, (int) ScoreManager.getCurrentGoalPercent());
        ScoreManager.increaseServedCustomers();
        // ceil(1 * 100 / (3 * 0.5)) = 67
        assertEquals(67, (int) ScoreManager.getCurrentGoalPercent());
        ScoreManager.increaseServedCustomers();
        assertEquals(134, (int) ScoreManager.getCurrentGoalPercent());
    }

    @Test
    public void timeObjectiveCountsDownOnlyWhileNoScreenIsOpen() {
        LevelInfo.setLevel(2);
        // Level 3: objective "time", 01:30.
        assertEquals(Level.Objective.time, LevelInfo.getCurrentLevel().getObjective());
        ScoreManager.onLevelLaunch();
        Screen open = ViewGameplay.pauseScreen;
        assertNotNull(open);
        ViewGameplay.currentScreen = open;
        try {
            for (int i = 0; i < 120; i++)
                ScoreManager.update();
            assertEquals(90, ScoreManager.getTimeRemainingInSec());

            ViewGameplay.currentScreen = null;
            for (int i = 0; i < 120; i++)
                ScoreManager.update();
            assertEquals(88, ScoreManager.getTimeRemainingInSec());
        } finally {
            ViewGameplay.currentScreen = null;
            LevelInfo.setLevel(0);
        }
    }
}
