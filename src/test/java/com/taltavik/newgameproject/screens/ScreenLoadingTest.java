/*
 * Starts the launcher and runs up to 1500 frames, granting permission requests and confirming
 * dialogs, until the gameplay view (500) has shown ScreenLoading and then left it. It then checks
 * what the loaded level built: the player, the named map entities, two tables and two food
 * containers. Last, it waits for the spawner's first customer.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenLoadingTest {

    @Test
    public void levelOneLoadsItsCafeAndHandsOnToGameplay() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        boolean loadingSeen = false;
        for (int i = 0; i < 1500; i++) {
            host.answerPermissionRequest(true);
            if (host.dialog() != null)
                host.clickDialogButton("ok");
            host.frame();
            boolean loading = GameManager.currentView.ID == 500 && ViewGameplay.currentScreen instanceof ScreenLoading;
            // loadingSeen latches once the loading screen is seen, so the loop breaks on the first
            // frame after that screen closes, not on the frames before it opens.
            loadingSeen |= loading;
            if (loadingSeen && !loading)
                break;
        }
        assertTrue(loadingSeen);
        assertEquals(500, GameManager.currentView.ID);
        assertFalse(ViewGameplay.currentScreen instanceof ScreenLoading);
        assertNotNull(ViewGameplay.getPlayer());
        for (String name : new String[]{"customerSpawner", "queue", "dustbin", "coffeemachine", "coffeecup"})
            assertNotNull(name, PolygonMap.entityNameTable.get(name));
        // These static lists are filled during loading, so their sizes are read as soon as the
        // hand-over is seen.
        assertEquals(2, CafeTable.allTables.size());
        assertEquals(2, CafeFoodContainer.foodContainerLists.size());
        // the spawner sends in the first customer after its initial timer (2 s in levelInfo.json)
        for (int i = 0; i < 300 && CornerCustomer.allCustomers == null; i++)
            host.frame();
        assertNotNull(CornerCustomer.allCustomers);
    }
}
