package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying a station's second slot by a tap: the donut tray (no quick-shop station) sells it from
 * the level named in containers.json, for the price of the next upgrade level in coins, and the
 * bought level is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerSlotTest {

    @Test
    public void lockedSlotTappedInItsLevelIsBoughtWithCoinsAndTheLevelIsStored() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        // Level 2 started as the level map starts it.
        LevelInfo.setLevel(1);
        Game.changeView(500);
        host.reachGameplay(() -> CafeFoodContainer.getContainerThatMakesFood("donut") != null);
        CafeFoodContainer tray = CafeFoodContainer.getContainerThatMakesFood("donut");
        assertEquals(0, tray.upgradeLevel);
        Bone slot = tray.animation.skeletonAnimation.skeleton.findBone("slot2");
        float x = Utility.getScreenCoOrdinateX(slot.getWorldX()), y = Utility.getScreenCoOrdinateY(slot.getWorldY());
        try {
            // 100 coins buy upgrade level 2. With 99 nothing is bought: the coin-pack shop opens,
            // and its close button (top right) shuts it.
            ScoreManager.setTotalCoins(99);
            host.tap(x, y);
            assertEquals(0, tray.upgradeLevel);
            assertEquals(99, ScoreManager.getTotalCoins());
            assertTrue(GameManager.currentView.getGuiList().contains(DynamicPackScreen.instance));
            assertEquals("containerSlot", DynamicPackScreen.instance.placeLandedFrom);
            host.tap(1152, 72);
            assertFalse(GameManager.currentView.getGuiList().contains(DynamicPackScreen.instance));
            host.frames(30);

            ScoreManager.setTotalCoins(150);
            host.tap(x, y);
            assertEquals(1, tray.upgradeLevel);
            assertEquals(50, ScoreManager.getTotalCoins());
            assertEquals("1", Storage.readData("upgradeLevel_donutTray", "?"));
        } finally {
            LevelInfo.setLevel(0);
            Storage.saveData("upgradeLevel_donutTray", "0");
        }
    }
}
