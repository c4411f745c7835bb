package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cooking and burning of a food in a station slot, in level 1 as the launcher loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class CafeFoodOrderTest {

    @Before
    public void reachGameplay() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertEquals(500, GameManager.currentView.ID);
    }

    @Test
    public void cookedFoodBurnsWhenLeftPastItsBurningTime() {
        // 2 s of cooking (120 frames), then 6 s of burning (360 frames) before it is burnt.
        CafeFoodOrder coffee = CafeFoodOrder.createFoodOrder("coffee", new Point(0, 0), 0, 6);
        coffee.startCooking(null, 2, 6, null, null, null);
        update(coffee, 120);
        assertTrue(coffee.isCooking());
        update(coffee, 1);
        assertFalse(coffee.isCooking());
        assertTrue(coffee.isBurning());
        update(coffee, 359);
        assertFalse(coffee.isBurned());
        update(coffee, 1);
        assertTrue(coffee.isBurned());
        assertFalse(coffee.isBurning());

        // Without a burning time the food stays ready.
        CafeFoodOrder donut = CafeFoodOrder.createFoodOrder("donut", new Point(0, 0), 0, 6);
        donut.startCooking(null, 2, 0, null, null, null);
        update(donut, 1000);
        assertFalse(donut.isCooking());
        assertFalse(donut.isBurning());
        assertFalse(donut.isBurned());
    }

    private static void update(CafeFoodOrder food, int frames) {
        for (int i = 0; i < frames; i++)
            food.update();
    }
}
