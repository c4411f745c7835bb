/*
 * Drives the HUD star count from the served-customer tally. After gameplay is reached,
 * ScoreManager is reset and given 20 customers, then each step runs one frame, reads HUDManager's
 * stars and serves one more customer, so stars[n] holds the stars with n served.
 */
package com.taltavik.newgameproject.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HUDManagerTest {

    @Test
    public void goalBarGivesStarsAtThirtySixtyAndHundredPercent() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertNull(ViewGameplay.currentScreen);
        // Level 1 counts served customers against 50% of the total: with 20 customers each one
        // served is 10% of the goal. The bar reads the percent when the HUD paints.
        ScoreManager.init();
        ScoreManager.setTotalCustomers(20);
        int[] stars = new int[11];
        for (int served = 0; served <= 10; served++) {
            host.frame();
            stars[served] = HUDManager.getStarsForCurrentLevel();
            ScoreManager.increaseServedCustomers();
        }
        // The pairs 2/3, 5/6 and 9/10 test each threshold from both sides: 20% and 30%, 50% and
        // 60%, 90% and 100%.
        assertEquals(0, stars[0]);
        assertEquals(0, stars[2]);
        assertEquals(1, stars[3]);
        assertEquals(1, stars[5]);
        assertEquals(2, stars[6]);
        assertEquals(2, stars[9]);
        assertEquals(3, stars[10]);
    }
}
