package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level 1 with nobody served: each customer waits in the queue until their patience runs out and
 * leaves; when the last one has left, the level ends without a star (game over).
 */
@RunWith(RobolectricTestRunner.class)
public class CornerCustomerTest {

    @Test
    public void customersWhoWaitTooLongLeaveAndTheLastOneEndsTheLevel() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        int left = 0;
        for (int i = 0; i < 4000 && !(ViewGameplay.currentScreen instanceof ScreenGameOver); i++) {
            // Patience of 2 s instead of the level's 30 s, to keep the run short.
            for (int c = 0; CornerCustomer.allCustomers != null && c < CornerCustomer.allCustomers.size(); c++)
                CornerCustomer.allCustomers.elementAt(c).waitingTimer.resetTime(2);
            host.frame();
        }
        for (int c = 0; c < CornerCustomer.allCustomers.size(); c++) {
            CornerCustomer customer = CornerCustomer.allCustomers.elementAt(c);
            // Each one left from the queue: never seated, gone from the active list.
            assertEquals(null, customer.tableToSitAt);
            assertTrue(customer.shouldRemove() || !CornerCustomer.activeCustomers.contains(customer));
            left++;
        }
        assertEquals(5, left);
        assertEquals(0, ScoreManager.getServedCustomers());
        assertTrue(ViewGameplay.currentScreen instanceof ScreenGameOver);
    }
}
