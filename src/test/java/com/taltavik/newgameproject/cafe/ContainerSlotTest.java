package com.taltavik.newgameproject.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying a station's second slot: it unlocks from the level named in containers.json, costs the
 * price of the next upgrade level in coins, and the bought level is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerSlotTest {

    @Test
    public void lockedSlotIsBoughtWithCoinsFromItsLevelAndTheLevelIsStored() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        CafeFoodContainer machine = CafeFoodContainer.getContainerThatMakesFood("coffee");
        assertEquals(0, machine.upgradeLevel);
        ContainerSlot slot = new ContainerSlot(machine, 2);
        slot.bone = machine.animation.skeletonAnimation.skeleton.findBone("slot2");
        slot.findUpgradeLevel(machine.containerInfo);
        ScoreManager.setTotalCoins(150);

        // Level 1: the slot unlocks at level 2, so a tap only shows its unlock panel.
        slot.onTap();
        assertTrue(slot.showUpgradePanel);
        assertEquals(150, ScoreManager.getTotalCoins());

        LevelInfo.setLevel(1);
        try {
            // Level 2: 100 coins buy upgrade level 2; with 99 nothing is bought.
            ScoreManager.setTotalCoins(99);
            slot.onTap();
            assertEquals(0, machine.upgradeLevel);
            assertEquals(99, ScoreManager.getTotalCoins());

            ScoreManager.setTotalCoins(150);
            slot.onTap();
            assertEquals(1, machine.upgradeLevel);
            assertEquals(50, ScoreManager.getTotalCoins());
            assertEquals("1", Storage.readData("upgradeLevel_coffeeMachine", "?"));
            assertFalse(slot.isNextInLineForUpgrade());
        } finally {
            LevelInfo.setLevel(0);
            Storage.saveData("upgradeLevel_coffeeMachine", "0");
        }
    }
}
